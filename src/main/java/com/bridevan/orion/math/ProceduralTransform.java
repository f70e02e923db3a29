/*
 * Immutable bundle of an origin, per-axis scale, a 3x3 rotation unpacked into row-major fields and
 * a FastNoise source. hasRotation is worked out once in the constructor, so users of these fields
 * can test it instead of checking nine entries.
 */
package com.bridevan.orion.math;

public class ProceduralTransform {
    public final double ox, oy, oz;
    public final double sx, sy, sz;
    public final double rm00, rm01, rm02;
    public final double rm10, rm11, rm12;
    public final double rm20, rm21, rm22;
    public final boolean hasRotation;
    public final FastNoise noise;

    public ProceduralTransform(double x, double y, double z, double sx, double sy, double sz, double[] rm, FastNoise noise) {
        this.ox = x; this.oy = y; this.oz = z;
        this.sx = sx; this.sy = sy; this.sz = sz;
        this.noise = noise;

        // rm must hold at least nine row-major entries. Each entry is compared with the identity
        // within 1e-5, a much tighter tolerance than the 0.01 used by
        // TransformMathUtils.isIdentityMatrix.
        boolean isIdentity = Math.abs(rm[0] - 1.0) < 0.00001 && Math.abs(rm[1]) < 0.00001 && Math.abs(rm[2]) < 0.00001 &&
                Math.abs(rm[3]) < 0.00001 && Math.abs(rm[4] - 1.0) < 0.00001 && Math.abs(rm[5]) < 0.00001 &&
                Math.abs(rm[6]) < 0.00001 && Math.abs(rm[7]) < 0.00001 && Math.abs(rm[8] - 1.0) < 0.00001;

        this.hasRotation = !isIdentity;

        this.rm00 = rm[0]; this.rm01 = rm[1]; this.rm02 = rm[2];
        this.rm10 = rm[3]; this.rm11 = rm[4]; this.rm12 = rm[5];
        this.rm20 = rm[6]; this.rm21 = rm[7]; this.rm22 = rm[8];
    }
}
