/*
 * Supplies the client-side sky and lighting for the castle dimension. Each sky render asks
 * InfinityCastleVisualTransition to update from the camera. If the previous and target biomes
 * match, the target skybox is drawn once; during a change, the previous skybox is drawn opaque and
 * the target's is drawn over it, using the smoothed progress as alpha. A skybox is a cube of
 * half-size 100 with six textured faces when the biome supplies at least six textures, and six
 * faces in the biome's solid sky colour otherwise. Lightmap colours are replaced only while the
 * camera stands in the sepulchral void biome.
 */
package com.cynetec.knyworlds.infinitycastle.client;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleBiomeSettings;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class InfinityCastleDimensionEffects extends DimensionSpecialEffects {
	/**
	 * Light level used as the raised floor of both light curves in the sepulchral void lightmap.
	 */
	private static final float SEPULCHRAL_VOID_AMBIENT_LIGHT_LEVEL = 0.5F;
	/**
	 * Face indices for both drawing switches. In renderSkybox the same number picks the face's
	 * texture from skyboxTextures, so textures must be ordered north, east, south, west, up, down.
	 */
	private static final int NORTH = 0;
	private static final int EAST = 1;
	private static final int SOUTH = 2;
	private static final int WEST = 3;
	private static final int UP = 4;
	private static final int DOWN = 5;

	public InfinityCastleDimensionEffects() {
		// Passes 128 and SkyType.NONE to the base class; with no built-in sky type, the sky shown
		// is the one drawn in renderSky.
		super(128.0F, false, SkyType.NONE, false, false);
	}

	@Override
	public float m_108871_() {
		return 10_000_000.0F;
	}

	@Override
	public Vec3 m_5927_(Vec3 color, float brightness) {
		// The given colour is returned unchanged, whatever the brightness.
		return color;
	}

	@Override
	public void adjustLightmapColors(
			ClientLevel level,
			float partialTicks,
			float skyDarken,
			float blockLightRedFlicker,
			float ambientLightLevel,
			int pixelX,
			int pixelY,
			Vector3f colors) {
		// The biome is looked up at the camera, so the whole lightmap switches at once when the
		// camera enters or leaves the sepulchral void.
		Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
		InfinityCastleBiomeSettings settings = settingsAt(level, camera);
		// Outside that biome the colours are left as the caller passed them.
		if (!settings.biomeId().equals(InfinityCastleBiomeSettings.SEPULCHRAL_VOID_ID)) {
			return;
		}

		applyDarkLightmap(level, partialTicks, skyDarken, blockLightRedFlicker, pixelX, pixelY, colors);
	}

	@Override
	public boolean renderSky(
			ClientLevel level,
			int ticks,
			float partialTick,
			PoseStack poseStack,
			Camera camera,
			Matrix4f projectionMatrix,
			boolean isFoggy,
			Runnable setupFog) {
		// previous, target and smoothProgress are read after update has run for this frame's
		// camera.
		InfinityCastleVisualTransition.update(level, camera);
		InfinityCastleBiomeSettings previous = InfinityCastleVisualTransition.previous();
		InfinityCastleBiomeSettings target = InfinityCastleVisualTransition.target();
		float transition = InfinityCastleVisualTransition.smoothProgress();

		FogRenderer.m_109017_();
		// During a change, the target is blended over the fully drawn previous skybox; for
		// example, progress 0.25 draws it with alpha byte 64.
		if (previous.biomeId().equals(target.biomeId())) {
			renderSkybox(poseStack, target, 1.0F);
		} else {
			renderSkybox(poseStack, previous, 1.0F);
			renderSkybox(poseStack, target, transition);
		}
		// Fog is restored through the supplied callback, and returning true tells the renderer the
		// sky has already been drawn here.
		setupFog.run();
		return true;
	}

	@Override
	public boolean m_5781_(int x, int z) {
		// Returns false for every column.
		return false;
	}

	static InfinityCastleBiomeSettings settingsAt(ClientLevel level, Camera camera) {
		// Falls back to ABYSSAL_TOWERS when the biome holder at the camera's block gives no key.
		return level.m_204166_(BlockPos.m_274446_(camera.m_90583_()))
				.m_203543_()
				.map(ResourceKey::m_135782_)
				.map(InfinityCastleBiomeSettings::forBiome)
				.orElse(InfinityCastleBiomeSettings.ABYSSAL_TOWERS);
	}

	private static void renderSkybox(PoseStack poseStack, InfinityCastleBiomeSettings settings, float alpha) {
		// Alpha is clamped to 0..1 before scaling. Thus 1.0 gives 255, 0.5 gives 128, and values
		// past either end give 255 or 0.
		int alphaByte = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Culling is off so every face shows from inside whatever its winding, and depth writes
		// are off so the sky leaves the depth buffer to the world drawn after it.
		RenderSystem.disableCull();
		RenderSystem.depthMask(false);
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

		// With fewer than six textures the solid-colour cube is drawn instead, and the same render
		// state is restored before returning as at the end of this method.
		if (settings.skyboxTextures().size() < 6) {
			renderSolidSkybox(poseStack, settings, alphaByte);
			RenderSystem.depthMask(true);
			RenderSystem.enableCull();
			RenderSystem.disableBlend();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
			return;
		}

		RenderSystem.setShader(GameRenderer::m_172820_);
		Tesselator tesselator = Tesselator.m_85913_();
		BufferBuilder buffer = tesselator.m_85915_();

		// Each face binds its own texture, so each is built and drawn as a separate batch; the
		// texture cannot change inside one draw.
		for (int face = 0; face < 6; face++) {
			RenderSystem.setShaderTexture(0, settings.skyboxTextures().get(face));
			Matrix4f matrix = poseStack.m_85850_().m_252922_();
			buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
			drawSkyboxFace(buffer, matrix, face, 100.0F, alphaByte);
			tesselator.m_85914_();
		}

		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/**
	 * The matrix is read once, as nothing changes the pose between faces; each face is still
	 * flushed on its own.
	 */
	private static void renderSolidSkybox(PoseStack poseStack, InfinityCastleBiomeSettings settings, int alpha) {
		RenderSystem.setShader(GameRenderer::m_172811_);
		Tesselator tesselator = Tesselator.m_85913_();
		BufferBuilder buffer = tesselator.m_85915_();
		Matrix4f matrix = poseStack.m_85850_().m_252922_();

		for (int face = 0; face < 6; face++) {
			buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			drawSolidSkyboxFace(buffer, matrix, face, 100.0F, settings, alpha);
			tesselator.m_85914_();
		}
	}

	/**
	 * Writes position, texture coordinates and a white colour carrying only the alpha. This order
	 * must match the vertex format begun before each face.
	 */
	private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha) {
		buffer.m_252986_(matrix, x, y, z).m_7421_(u, v).m_6122_(255, 255, 255, alpha).m_5752_();
	}

	/**
	 * Each case lists a face's four corners on a cube spanning -size..size on every axis, with UVs
	 * going (0,0), (1,0), (1,1), (0,1). The texture's top-left therefore sits at the first corner,
	 * which for NORTH is (-size, size, -size). Any face outside 0..5 throws.
	 */
	private static void drawSkyboxFace(BufferBuilder buffer, Matrix4f matrix, int face, float size, int alpha) {
		switch (face) {
			case NORTH -> {
				vertex(buffer, matrix, -size, size, -size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, size, -size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, -size, -size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, -size, -size, -size, 0.0F, 1.0F, alpha);
			}
			case EAST -> {
				vertex(buffer, matrix, size, size, -size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, size, size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, -size, size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, size, -size, -size, 0.0F, 1.0F, alpha);
			}
			case SOUTH -> {
				vertex(buffer, matrix, size, size, size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, -size, size, size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, -size, -size, size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, size, -size, size, 0.0F, 1.0F, alpha);
			}
			case WEST -> {
				vertex(buffer, matrix, -size, size, size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, -size, size, -size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, -size, -size, -size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, -size, -size, size, 0.0F, 1.0F, alpha);
			}
			case UP -> {
				vertex(buffer, matrix, -size, size, size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, size, size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, size, -size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, -size, size, -size, 0.0F, 1.0F, alpha);
			}
			case DOWN -> {
				vertex(buffer, matrix, -size, -size, -size, 0.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, -size, -size, 1.0F, 0.0F, alpha);
				vertex(buffer, matrix, size, -size, size, 1.0F, 1.0F, alpha);
				vertex(buffer, matrix, -size, -size, size, 0.0F, 1.0F, alpha);
			}
			default -> throw new IllegalArgumentException("Invalid skybox face: " + face);
		}
	}

	/**
	 * Like vertex but without texture coordinates; each corner takes the biome's sky red, green
	 * and blue with the given alpha.
	 */
	private static void colorVertex(
			BufferBuilder buffer,
			Matrix4f matrix,
			float x,
			float y,
			float z,
			InfinityCastleBiomeSettings settings,
			int alpha) {
		buffer.m_252986_(matrix, x, y, z)
				.m_6122_(settings.skyRed(), settings.skyGreen(), settings.skyBlue(), alpha)
				.m_5752_();
	}

	/**
	 * Uses the same corner order as drawSkyboxFace, so the solid cube covers exactly the same
	 * faces as the textured one.
	 */
	private static void drawSolidSkyboxFace(
			BufferBuilder buffer,
			Matrix4f matrix,
			int face,
			float size,
			InfinityCastleBiomeSettings settings,
			int alpha) {
		switch (face) {
			case NORTH -> {
				colorVertex(buffer, matrix, -size, size, -size, settings, alpha);
				colorVertex(buffer, matrix, size, size, -size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, -size, settings, alpha);
				colorVertex(buffer, matrix, -size, -size, -size, settings, alpha);
			}
			case EAST -> {
				colorVertex(buffer, matrix, size, size, -size, settings, alpha);
				colorVertex(buffer, matrix, size, size, size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, -size, settings, alpha);
			}
			case SOUTH -> {
				colorVertex(buffer, matrix, size, size, size, settings, alpha);
				colorVertex(buffer, matrix, -size, size, size, settings, alpha);
				colorVertex(buffer, matrix, -size, -size, size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, size, settings, alpha);
			}
			case WEST -> {
				colorVertex(buffer, matrix, -size, size, size, settings, alpha);
				colorVertex(buffer, matrix, -size, size, -size, settings, alpha);
				colorVertex(buffer, matrix, -size, -size, -size, settings, alpha);
				colorVertex(buffer, matrix, -size, -size, size, settings, alpha);
			}
			case UP -> {
				colorVertex(buffer, matrix, -size, size, size, settings, alpha);
				colorVertex(buffer, matrix, size, size, size, settings, alpha);
				colorVertex(buffer, matrix, size, size, -size, settings, alpha);
				colorVertex(buffer, matrix, -size, size, -size, settings, alpha);
			}
			case DOWN -> {
				colorVertex(buffer, matrix, -size, -size, -size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, -size, settings, alpha);
				colorVertex(buffer, matrix, size, -size, size, settings, alpha);
				colorVertex(buffer, matrix, -size, -size, size, settings, alpha);
			}
			default -> throw new IllegalArgumentException("Invalid skybox face: " + face);
		}
	}

	private static void applyDarkLightmap(
			ClientLevel level,
			float partialTicks,
			float skyDarken,
			float blockLightRedFlicker,
			int pixelX,
			int pixelY,
			Vector3f colors) {
		// pixelY serves as the sky light level and pixelX as the block light level, each run
		// through the same lifted curve.
		float skyLight = getBrightnessWithAmbientLightLevel(pixelY) * getSkyLightFactor(level, skyDarken);
		float blockLight = getBrightnessWithAmbientLightLevel(pixelX) * blockLightRedFlicker;
		// Block light gets a warm tint. At 1.0 all three channels are 1, but at 0.5 green is 0.5 ×
		// 0.82 = 0.41 and blue is 0.5 × 0.55 = 0.275.
		float blockGreen = blockLight * ((blockLight * 0.6F + 0.4F) * 0.6F + 0.4F);
		float blockBlue = blockLight * (blockLight * blockLight * 0.6F + 0.4F);
		colors.set(blockLight, blockGreen, blockBlue);

		// The sky tint starts at (skyDarken, skyDarken, 1), moves 35% toward white and is scaled
		// by skyLight before being added. With skyDarken 0 the tint is (0.35, 0.35, 1).
		Vector3f skyColor = new Vector3f(skyDarken, skyDarken, 1.0F).lerp(new Vector3f(1.0F, 1.0F, 1.0F), 0.35F);
		colors.add(new Vector3f(skyColor).mul(skyLight));
		// A 4% blend toward grey 0.75 keeps pixels from reaching pure black: a black pixel becomes
		// 0.03.
		colors.lerp(new Vector3f(0.75F, 0.75F, 0.75F), 0.04F);

		float darkenWorld = Minecraft.m_91087_().f_91063_.m_109131_(partialTicks);
		// When the renderer's m_109131_ value is positive, colours fade by that fraction toward a
		// copy scaled to 70% red and 60% green and blue.
		if (darkenWorld > 0.0F) {
			Vector3f darkened = new Vector3f(colors).mul(0.7F, 0.6F, 0.6F);
			colors.lerp(darkened, darkenWorld);
		}
	}

	private static float getBrightnessWithAmbientLightLevel(int lightLevel) {
		// Maps a level through l / (4 - 3l), where l = level / 15. Level 15 gives 1, level 5 gives
		// 1/9, and level 0 gives 0. The ambient value then lifts the floor while keeping 1 at 1.
		float light = lightLevel / 15.0F;
		float brightness = light / (4.0F - 3.0F * light);
		float ambient = getAmbientLightLevelBrightness();
		return brightness + ambient * (1.0F - brightness);
	}

	private static float getAmbientLightLevelBrightness() {
		// A light level of one half. Through the same curve it comes to about 0.0085.
		float light = SEPULCHRAL_VOID_AMBIENT_LIGHT_LEVEL / 15.0F;
		return light / (4.0F - 3.0F * light);
	}

	private static float getSkyLightFactor(ClientLevel level, float skyDarken) {
		// When level.m_104819_() is above zero the factor is fixed at 1. Otherwise it runs from
		// 0.05 at skyDarken 0 to 1.0 at skyDarken 1.
		if (level.m_104819_() > 0) {
			return 1.0F;
		}

		return skyDarken * 0.95F + 0.05F;
	}
}
