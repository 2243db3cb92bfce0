// Stand-in for Mojang's codec library (not served): a codec turns a value into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Codec<A> {

    JsonElement encode(A value);

    A decode(JsonElement json);

    /** A map codec that writes this codec's output under {@code name}. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) {
                out.add(name, Codec.this.encode(value));
            }

            @Override
            public A decode(JsonObject in) {
                return Codec.this.decode(in.get(name));
            }
        };
    }
}
