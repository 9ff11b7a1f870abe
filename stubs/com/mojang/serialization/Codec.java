// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (host API the mod calls; not DFU's code).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Decodes a value from JSON (Gson). Unlike DFU there are no DynamicOps or DataResult: a malformed
 * input throws IllegalStateException (what DFU's getOrThrow does); errors of the decoded
 * type's own constructor propagate unchanged. Encoding is not part of the stand-in.
 */
@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new IllegalStateException("Not a string: " + json);
        }
        return json.getAsString();
    };

    A decode(JsonElement json);

    static <A> Codec<List<A>> list(Codec<A> element) {
        return json -> {
            if (json == null || !json.isJsonArray()) {
                throw new IllegalStateException("Not a list: " + json);
            }
            List<A> values = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> values.add(element.decode(item)));
            return List.copyOf(values);
        };
    }

    /** A required field: a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        return object -> {
            JsonElement value = object.get(name);
            if (value == null) {
                throw new IllegalStateException("No key " + name + " in " + object);
            }
            return decode(value);
        };
    }

    /** An optional field: absent (or null) is empty; a present value must decode. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return object -> {
            JsonElement value = object.get(name);
            return value == null || value.isJsonNull() ? Optional.empty() : Optional.of(decode(value));
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return json -> to.apply(decode(json));
    }

    /**
     * Reads this codec's value (e.g. a registry id) from field typeKey, picks the codec for it, and
     * decodes the whole object with that codec (its fields sit beside typeKey).
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        return json -> {
            if (json == null || !json.isJsonObject()) {
                throw new IllegalStateException("Not a map: " + json);
            }
            JsonObject object = json.getAsJsonObject();
            A key = fieldOf(typeKey).decode(object);
            Codec<? extends E> chosen = codec.apply(key);
            if (chosen == null) {
                throw new IllegalStateException("No codec for " + typeKey + " " + key);
            }
            return chosen.decode(object);
        };
    }

    /** dispatch on "type" */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }
}
