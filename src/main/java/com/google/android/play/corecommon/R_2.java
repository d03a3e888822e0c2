package com.google.android.play.corecommon;

public final class R_2 {
   /**
    * Private constructor; this class only holds static resource ids.
    */
   private R_2() {
   }

   public static final class style {
      public static final int Theme_PlayCore_Transparent = 2131952352;

      private style() {
      }
   }
}
