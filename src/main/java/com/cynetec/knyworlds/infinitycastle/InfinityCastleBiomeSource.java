/*
 * Assigns biomes to world positions from a fixed list so that whole square regions share one
 * biome. Block coordinates are floor-divided into 48-block cells, and cells into 24-cell regions.
 * Each region's coordinates are hashed by mix and reduced modulo the list size, while a one-biome
 * list skips the hash. Every sampling and search override routes through selectBiome, and the cell
 * methods let other code ask for a cell's biome or settings directly.
 */
package com.cynetec.knyworlds.infinitycastle;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class InfinityCastleBiomeSource extends BiomeSource implements BiomeManager.NoiseBiomeSource {
	private static final int CELL_SIZE = 48;
	/**
	 * One region is 24 * 48 = 1152 blocks on a side.
	 */
	private static final int BIOME_REGION_CELLS = 24;

	/**
	 * Encoding writes the first entry as "biome" and the whole list as "biomes"; since that entry
	 * is already in the list, decoding rebuilds the same list without a duplicate.
	 */
	public static final Codec<InfinityCastleBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Biome.f_47431_.optionalFieldOf("biome").forGetter(source -> Optional.of(source.biomes.get(0))),
		Codec.list(Biome.f_47431_).optionalFieldOf("biomes").forGetter(source -> Optional.of(source.biomes))
	).apply(instance, InfinityCastleBiomeSource::new));

	private final List<Holder<Biome>> biomes;

	public InfinityCastleBiomeSource(Holder<Biome> biome) {
		this.biomes = List.of(biome);
	}

	/**
	 * The single biome goes in front only when it is missing, so biome a with biomes [b, a] stays
	 * [b, a] and biomeId reports b; with no entries at all the constructor throws.
	 */
	private InfinityCastleBiomeSource(Optional<Holder<Biome>> biome, Optional<List<Holder<Biome>>> biomes) {
		List<Holder<Biome>> resolved = new ArrayList<>(biomes.orElseGet(List::of));
		biome.ifPresent(primary -> {
			if (!resolved.contains(primary)) {
				resolved.add(0, primary);
			}
		});
		if (resolved.isEmpty()) {
			throw new IllegalArgumentException("Infinity Castle biome source requires at least one biome");
		}
		this.biomes = List.copyOf(resolved);
	}

	public ResourceLocation biomeId() {
		return biomeId(this.biomes.get(0));
	}

	public ResourceLocation biomeIdAtCell(int cellX, int cellZ) {
		return biomeId(selectBiome(cellX, cellZ));
	}

	public InfinityCastleBiomeSettings settings() {
		return InfinityCastleBiomeSettings.forBiome(biomeId());
	}

	public InfinityCastleBiomeSettings settingsAtCell(int cellX, int cellZ) {
		return InfinityCastleBiomeSettings.forBiome(biomeIdAtCell(cellX, cellZ));
	}

	@Override
	protected Codec<? extends BiomeSource> m_5820_() {
		return CODEC;
	}

	@Override
	protected Stream<Holder<Biome>> m_274359_() {
		return this.biomes.stream();
	}

	@Override
	public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
		// The coordinates arrive in four-block units; shifting left by 2 turns them into block
		// coordinates before the cell is taken.
		return selectBiome(floorDiv(x << 2, CELL_SIZE), floorDiv(z << 2, CELL_SIZE));
	}

	@Override
	public Holder<Biome> m_203495_(int x, int y, int z) {
		return selectBiome(floorDiv(x << 2, CELL_SIZE), floorDiv(z << 2, CELL_SIZE));
	}

	@Nullable
	@Override
	public Pair<BlockPos, Holder<Biome>> m_213971_(int x, int y, int z, int radius, int step,
			Predicate<Holder<Biome>> predicate, RandomSource random, boolean center, Climate.Sampler sampler) {
		// Returns the first match in x-then-z scan order, not the nearest, or null when none
		// matches; the random source and centre flag are ignored.
		for (int xOffset = -radius; xOffset <= radius; xOffset += step) {
			for (int zOffset = -radius; zOffset <= radius; zOffset += step) {
				Holder<Biome> biome = selectBiome(floorDiv(x + xOffset, CELL_SIZE), floorDiv(z + zOffset, CELL_SIZE));
				if (predicate.test(biome)) {
					return Pair.of(new BlockPos(x + xOffset, y, z + zOffset), biome);
				}
			}
		}
		return null;
	}

	@Nullable
	@Override
	public Pair<BlockPos, Holder<Biome>> m_214004_(BlockPos pos, int radius, int horizontal, int vertical,
			Predicate<Holder<Biome>> predicate, Climate.Sampler sampler, LevelReader level) {
		Holder<Biome> center = selectBiomeAtBlock(pos.m_123341_(), pos.m_123343_());
		if (predicate.test(center)) {
			return Pair.of(pos, center);
		}

		// A zero or negative step would never advance the loop, so it is raised to 1.
		int step = Math.max(1, horizontal);
		for (int offset = step; offset <= radius; offset += step) {
			// With offset 8 and step 8 this walks the nine points from -8 to 8, skips (0, 0), and
			// tests the eight on the ring.
			for (int xOffset = -offset; xOffset <= offset; xOffset += step) {
				for (int zOffset = -offset; zOffset <= offset; zOffset += step) {
					// Only test the outer ring of the current square
					if (Math.abs(xOffset) != offset && Math.abs(zOffset) != offset) {
						continue;
					}

					Holder<Biome> biome = selectBiomeAtBlock(pos.m_123341_() + xOffset, pos.m_123343_() + zOffset);
					if (predicate.test(biome)) {
						return Pair.of(pos.m_7918_(xOffset, 0, zOffset), biome);
					}
				}
			}
		}
		return null;
	}

	@Override
	public Set<Holder<Biome>> m_183399_(int x, int y, int z, int radius, Climate.Sampler sampler) {
		// The LinkedHashSet folds the many samples that fall in one region into a single entry.
		Set<Holder<Biome>> found = new LinkedHashSet<>();
		// Samples at least every 4 blocks. For example, radius 64 gives step 16 and a 9 by 9 grid.
		// The centre and the offsets are both in blocks.
		int step = Math.max(4, radius / 4);
		for (int xOffset = -radius; xOffset <= radius; xOffset += step) {
			for (int zOffset = -radius; zOffset <= radius; zOffset += step) {
				found.add(selectBiome(
					floorDiv(x + xOffset, CELL_SIZE),
					floorDiv(z + zOffset, CELL_SIZE)
				));
			}
		}
		return Set.copyOf(found);
	}

	private Holder<Biome> selectBiomeAtBlock(int blockX, int blockZ) {
		return selectBiome(floorDiv(blockX, CELL_SIZE), floorDiv(blockZ, CELL_SIZE));
	}

	/**
	 * floorDiv puts cells -24 to -1 in region -1 and cells 0 to 23 in region 0, where truncating
	 * division would merge -23 to 23 into one region; floorMod then keeps the index in 0 to size -
	 * 1 even for a negative hash.
	 */
	private Holder<Biome> selectBiome(int cellX, int cellZ) {
		if (this.biomes.size() == 1) {
			return this.biomes.get(0);
		}

		int regionX = floorDiv(cellX, BIOME_REGION_CELLS);
		int regionZ = floorDiv(cellZ, BIOME_REGION_CELLS);
		return this.biomes.get(Math.floorMod(mix(regionX, regionZ), this.biomes.size()));
	}

	/**
	 * Falls back to the abyssal towers id when the holder carries no resource key.
	 */
	private ResourceLocation biomeId(Holder<Biome> biome) {
		return biome.m_203543_()
			.map(ResourceKey::m_135782_)
			.orElse(InfinityCastleBiomeSettings.ABYSSAL_TOWERS_ID);
	}

	private static int floorDiv(int x, int y) {
		return Math.floorDiv(x, y);
	}

	// Hashes region coordinates into a well-scrambled long
	private static long mix(int x, int z) {
		long value = 0x9E3779B97F4A7C15L;
		// The long literal widens x before the multiply, so the product is taken in 64 bits.
		value ^= x * 0xBF58476D1CE4E5B9L;
		value = Long.rotateLeft(value, 27);
		value ^= z * 0x94D049BB133111EBL;
		value ^= value >>> 30;
		value *= 0xBF58476D1CE4E5B9L;
		value ^= value >>> 27;
		value *= 0x94D049BB133111EBL;
		value ^= value >>> 31;
		return value;
	}
}
