interface GameConstants {
   // enemy stats, one row for every five player levels: {maxHp, attackPower, damage}
   int[][] stats11 = new int[][]{{30, 4, 10}, {45, 6, 14}, {60, 8, 18}};
   int[][] stats12 = new int[][]{{45, 5, 14}, {65, 7, 18}, {85, 9, 24}};
   /**
    * stats20 repeats stats11 and stats21 repeats stats12 value for value.
    */
   int[][] stats20 = new int[][]{{30, 4, 10}, {45, 6, 14}, {60, 8, 18}};
   int[][] stats21 = new int[][]{{45, 5, 14}, {65, 7, 18}, {85, 9, 24}};
   int[][] stats22 = new int[][]{{25, 4, 12}, {40, 6, 16}, {55, 8, 20}};
   int[][] stats23 = new int[][]{{200, 7, 40}, {280, 9, 50}, {360, 11, 60}};
   // the combo chain: attack states with their follow-ups, then the key that chains each (FIRE or 5)
   int[] comboChain = new int[]{5, 6, 7, 8, 65568, 65568, 65568};
   // {player attack state, enemy hurt state for column 1 (types 20-22), for column 2 (types 23, 33)}
   int[][] hitStates = new int[][]{{5, 4, 20}, {6, 4, 20}, {7, 4, 20}, {8, 5, 21}, {9, 9, 25}, {10, 6, 22}, {11, 6, 22}, {12, 9, 25}};
   // {player state, player hit-stop, enemy hit-stop, points}
   int[][] effectTable = new int[][]{{5, 2, 4, 10}, {6, 2, 4, 10}, {7, 2, 4, 10}, {8, 3, 6, 20}, {9, 3, 6, 20}, {10, 2, 4, 30}, {11, 2, 4, 50}, {12, 2, 4, 40}};
   // {player state, new state of an enemy in the air for column 1, for column 2}
   int[][] transformTable = new int[][]{{10, 7, 23}, {11, 7, 23}};
   // endless mode enemy stats by wave level: {hp, attack, damage}
   int[][] waveStats = new int[][]{{40, 5, 12}, {60, 7, 16}, {80, 9, 20}};
}
