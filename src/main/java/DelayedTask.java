// The SMS send in the background: "正在发送..." shows for a moment, then SmsCanvas.tick() sends.
final class DelayedTask implements Runnable {
   public final void run() {
      try {
         // One second, so the sending notice is drawn before sending.
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         ;
      }

      SmsCanvas.tick();
   }
}
