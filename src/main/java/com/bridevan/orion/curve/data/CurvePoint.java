package com.bridevan.orion.curve.data;

import com.sk89q.worldedit.math.Vector3;

/** A point on a curve with its position, tangent direction, and horizontal perpendicular. */
public record CurvePoint(Vector3 position, Vector3 tangent, Vector3 perpendicular) {}
