/*
 * Produces the transform list for a procedural brush. It returns a one-element list holding a
 * transform with an identity matrix, the given per-axis scales and a noise generator seeded at
 * random.
 */
package com.bridevan.orion.brush.procedural;

import com.bridevan.orion.brush.data.capabilities.ConstructTransformable;
import com.bridevan.orion.math.FastNoise;
import com.bridevan.orion.math.ProceduralTransform;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;

@Singleton
public class ProceduralElementBuilder {

    public List<ProceduralTransform> buildElements(
            Player player,
            boolean constructMode,
            String activeGroup,
            double radius,
            double scaleX,
            double scaleY,
            double scaleZ,
            ConstructTransformable transformable,
            boolean multiplyByGlobalScale,
            boolean useRandomSeed) {

        List<ProceduralTransform> elements = new ArrayList<>();

        // A new random seed is drawn on every call, so two calls with identical arguments get
        // different noise.
        FastNoise sharedNoise = new FastNoise(ThreadLocalRandom.current().nextInt());

        elements.add(createDefaultTransform(scaleX, scaleY, scaleZ, sharedNoise));

        return elements;
    }

    private ProceduralTransform createDefaultTransform(double scaleX, double scaleY, double scaleZ, FastNoise noise) {
        // These nine values form a 3x3 identity matrix, so the element carries no rotation.
        double[] defaultMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        return new ProceduralTransform(0, 0, 0, scaleX, scaleY, scaleZ, defaultMatrix, noise);
    }
}
