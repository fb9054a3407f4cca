// The four SMS charges: 0 activates the full game (bought once), 1 revives after death,
// 2 buys 3 items, 3 buys 8 items. ChargeManager.buildMessage fills each "x" of 2 and 3.
interface PurchaseTexts {
   /**
    * All five arrays are indexed by charge number 0-3 and must keep the same order and length.
    */
   String[] smsMessages = new String[]{
      "激活完整版：解锁后续全部关卡，一次购买永久有效。",
      "原地复活：体力全满，继续战斗。",
      "购买道具x个：立即获得x个道具，战斗中按7键使用。",
      "购买道具x个：立即获得x个道具，战斗中按7键使用。"};
   String[] successMessages = new String[]{
      "激活成功！[n]后续关卡已全部开放。",
      "复活成功！[n]体力已全满。",
      "购买成功！[n]获得3个道具。",
      "购买成功！[n]获得8个道具。"};
   // the charge's code in the SMS content
   String[] chargeTypes = new String[]{"01", "02", "03", "04"};
   // the charge's SMS index on the MDO channel
   int[] chargeCounts = new int[]{1, 2, 3, 4};
   // {price in yuan, 1 when it may be bought again}
   int[][] chargeLevels = new int[][]{{4, 0}, {2, 1}, {2, 1}, {4, 1}};
}
