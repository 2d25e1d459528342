/*
 * Holds one tracking result: the detected faces, the liveness indexes, a status value and a
 * timestamp. All are set through setters and stored by reference.
 */
package com.baidu.face;

import com.rpc.enumerate.FaceStatusEnum;

public class FaceTrackResult {
   /**
    * Stays null until setFaces is called, and getFaces returns it as is.
    */
   private FaceDetectResult[] faces;
   private int[] liveIndexes;
   private FaceStatusEnum livenessType;
   private long timestamp;

   public FaceTrackResult() {
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setLivenessType(FaceStatusEnum livenessType) {
      this.livenessType = livenessType;
   }

   public void setLiveIndexes(int[] liveIndexes) {
      this.liveIndexes = liveIndexes;
   }

   public void setFaces(FaceDetectResult[] faces) {
      this.faces = faces;
   }

   public FaceDetectResult[] getFaces() {
      return this.faces;
   }

   public FaceStatusEnum getLivenessType() {
      return this.livenessType;
   }

   public int[] getLiveIndexes() {
      return this.liveIndexes;
   }
}
