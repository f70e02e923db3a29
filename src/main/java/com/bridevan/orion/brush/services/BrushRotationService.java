/*
 * Updates a brush's 3x3 rotation matrix, held as a flat array of nine doubles, from player
 * rotation commands. One method edits the main rotation and the other edits the construct
 * rotation, and both follow the same rules. The RESET action, matched ignoring case, restores the
 * identity matrix. Any other action is passed with its delta to
 * CameraRotationUtils.calculateCameraSpaceRotation.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.brush.data.capabilities.ConstructTransformable;
import com.bridevan.orion.brush.data.capabilities.Rotatable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.math.CameraRotationUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public class BrushRotationService {

    private final MessageManager messageManager;

    @Inject
    public BrushRotationService(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    public void applyBrushRotation(Player player, Rotatable state, String action, int delta) {
        if ("RESET".equalsIgnoreCase(action)) {
            state.setRotationMatrix(new double[]{1,0,0,0,1,0,0,0,1});
        } else {
            float yaw = player.getLocation().getYaw();
            // When the state also has a rotation mode other than OFF, yaw is forced to 0, so the
            // player's facing no longer affects the result. States without a rotation mode always
            // use the live yaw.
            if (state instanceof RotationModeable rotModeable) {
                if (rotModeable.getRotationMode() != BrushRotationMode.OFF) {
                    yaw = 0f;
                }
            }
            // The new matrix is computed from the current one, so successive calls accumulate
            // rather than replace each other.
            double[] newMatrix = CameraRotationUtils.calculateCameraSpaceRotation(
                    state.getRotationMatrix(), 
                    yaw, 
                    action, 
                    delta
            );
            state.setRotationMatrix(newMatrix);
        }
    }

    /**
     * The construct matrix is edited here, but the rotation-mode check still reads the state's
     * main rotation mode when one is present.
     */
    public void applyConstructRotation(Player player, ConstructTransformable state, String action, int delta) {
        if ("RESET".equalsIgnoreCase(action)) {
            state.setConstructRotationMatrix(new double[]{1,0,0,0,1,0,0,0,1});
        } else {
            float yaw = player.getLocation().getYaw();
            if (state instanceof RotationModeable rotModeable) {
                if (rotModeable.getRotationMode() != BrushRotationMode.OFF) {
                    yaw = 0f;
                }
            }
            double[] newMatrix = CameraRotationUtils.calculateCameraSpaceRotation(
                    state.getConstructRotationMatrix(), 
                    yaw, 
                    action, 
                    delta
            );
            state.setConstructRotationMatrix(newMatrix);
        }
    }
}
