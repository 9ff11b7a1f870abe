// Stand-in for Minecraft's net.minecraft.util.RandomSource (host API the mod calls; not the game's code).
package net.minecraft.util;

import java.util.Random;

/** A seeded generator: the same seed gives the same sequence. */
public interface RandomSource {
    /** create: a randomly seeded source */
    static RandomSource m_216327_() {
        return m_216335_(new Random().nextLong());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public void m_188584_(long s) {
                random.setSeed(s);
            }

            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            public double m_188500_() {
                return random.nextDouble();
            }

            public float m_188501_() {
                return random.nextFloat();
            }
        };
    }

    /** setSeed */
    void m_188584_(long seed);

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextDouble */
    double m_188500_();

    /** nextFloat */
    float m_188501_();
}
