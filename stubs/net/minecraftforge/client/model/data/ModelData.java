// Stand-in for Forge's net.minecraftforge.client.model.data.ModelData (host API the mod calls; not Forge's code).
package net.minecraftforge.client.model.data;

/** Extra model data; the stand-in carries none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
