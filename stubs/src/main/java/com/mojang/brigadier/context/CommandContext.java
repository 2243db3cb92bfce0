// Stand-in for Mojang's command library (not served).
package com.mojang.brigadier.context;

public final class CommandContext<S> {

    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
