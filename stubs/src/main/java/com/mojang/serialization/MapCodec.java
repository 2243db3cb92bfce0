// Stand-in for Mojang's codec library (not served): a codec for the fields of one JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {

    public abstract void encode(A value, JsonObject out);

    public abstract A decode(JsonObject in);

    /** Pairs this field with the getter that reads it from the record {@code O}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
