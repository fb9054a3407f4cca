// Stand-in for the operator's SMS billing SDK, which cannot be had. It holds no real number
// or address and sends nothing: every send is refused, so every purchase stays unpaid, unless
// a test's own call to setPassing(true) lets the sends through.
package billing.sms.core;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public class SmsGateway {
   private static boolean passing;

   public SmsGateway(MIDlet midlet) {
   }

   // 0: plain SMS channel (getSmsInfo), 1: MDO channel (getMdoSms)
   public static int getChannelType() {
      return 0;
   }

   // {content, address} of the channel's SMS
   public static String[] getSmsInfo(int type) {
      return new String[]{"0", "sms://0"};
   }

   public String[] getMdoSms(int smsIndex, int gameId) {
      return new String[]{String.valueOf(smsIndex), "sms://0"};
   }

   public static String getFirstField() {
      return "0";
   }

   public static String getSecondField() {
      return "0";
   }

   public static String getThirdField() {
      return "0";
   }

   public static String getFourthField() {
      return "0";
   }

   public static String getFifthField() {
      return "0";
   }

   public static String getServiceCode() {
      return "0";
   }

   public void sendSms(String address, String content) throws IOException {
      if(!passing) {
         throw new IOException("SMS refused: billing is not available");
      }
   }

   public static void setPassing(boolean pass) {
      passing = pass;
   }
}
