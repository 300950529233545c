/*
 * Serializable holder of three view options for 3D track playback.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOm3dTrackTrouSetExt implements Serializable{


    int bViewPos; //镜头跟随
    double dRotateAngleStart; //旋转初始角度
    int bPicRotateFollow;//航向与旋转角同步

}
