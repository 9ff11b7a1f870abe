// Stand-in for Minecraft's net.minecraft.network.chat.Component (host API the mod calls; not the game's code).
package net.minecraft.network.chat;

/** Plain text only. */
public interface Component {
    String getString();

    /** literal */
    static Component m_237113_(String text) {
        return new Component() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
