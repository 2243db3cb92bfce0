// Stand-in for Minecraft (not served): a chat message as plain text.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {

    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
