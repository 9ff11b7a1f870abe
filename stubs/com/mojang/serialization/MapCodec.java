// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (host API the mod calls; not DFU's code).
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Decodes a value from fields of a JSON object. */
@FunctionalInterface
public interface MapCodec<A> {
    A decode(JsonObject object);

    /** Binds this field to the getter of record type O, for RecordCodecBuilder groups. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** As a Codec of JSON objects. */
    default Codec<A> codec() {
        return json -> {
            if (json == null || !json.isJsonObject()) {
                throw new IllegalStateException("Not a map: " + json);
            }
            return decode(json.getAsJsonObject());
        };
    }
}
