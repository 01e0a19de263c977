/*
 * Holds battle lookup data as shared static arrays: wave spawn tables, hint text, per-stage kind
 * and background codes, unit names with matching icon ids, and numeric tables for growth, ingot
 * rewards, prices, enemy strength and starting gold. The final arrays are filled inline, while the
 * rest must be assigned elsewhere before any read.
 */
package app.battle;

public class BattleTables {
   /**
    * This field and the other.dat tables below have no initializer, so they are null until
    * assigned.
    */
   public static short[][] waveMonsters;
   public static short[][] waveSpawnTimes;
   /**
    * Twenty-two gameplay hint strings, covering topics such as music, gold, generals and
    * treasures.
    */
   public static final String[] tips = new String[]{"关闭音乐可以提高游戏流畅性", "金钱不足可以在大本营换取", "收服的武将可以大幅度提高阵营防守能力", "激励武将可以大幅度提高武将能力", "大本营损坏后可以修复", "升级大本营后可以大幅度提高耐久值", "武将佩戴宝物可以在商店购买", "装备宝物可以提高武将能力", "释放宝玉技能需要有足够的士气", "低性能机型八尺镜提速效果会不明显", "武将转职后可以得到新造型", "武将转职后可以习得新技能", "合理使用宝玉可以瞬间扭转战局", "元宝不足时可以去之前的简单关卡打打钱", "感觉困难时可以去之前的简单关卡练练级", "有的关卡会有两个出兵口", "武将的正确摆位可以让战斗事半功倍", "辎重可以使周边武将快速升级", "舞娘可以使周边武将战力大增", "辎重可以焚烧路过的敌人", "舞娘可以延缓敌人的移动速度", "投石系 谋士系技能可以攻击一群敌人"};
   /**
    * Entries are only 0, 1 or 2; kindA holds 30 of them and stageBackgrounds holds 31.
    */
   public static final int[] kindA = new int[]{0, 1, 1, 1, 0, 1, 1, 2, 0, 2, 1, 0, 2, 1, 0, 0, 2, 2, 1, 0, 0, 0, 0, 0, 2, 2, 0, 2, 2, 2};
   public static final int[] stageBackgrounds = new int[]{0, 2, 2, 0, 1, 0, 0, 0, 2, 0, 0, 1, 0, 2, 0, 0, 0, 0, 2, 1, 0, 1, 2, 0, 1, 0, 1, 0, 2, 0, 0};
   /**
    * Parallel to unitIconIds: both hold 92 entries, so index i gives a unit's name and its icon.
    */
   public static final String[] unitNames = new String[]{"曹操", "长兵", "典韦", "短兵", "飞石车", "弓兵", "关羽", "黄忠", "虎豹骑", "近卫连弩", "军师", "君主", "吕布", "马超", "谋士", "弩兵", "霹雳车", "轻骑兵", "司马懿", "投石车", "貂蝉", "夏侯惇", "夏侯渊", "许褚", "徐晃", "辎重", "战车", "张飞", "张辽", "赵云", "智囊", "重骑兵", "诸葛亮", "张宝", "张梁", "张角", "华雄", "李儒", "董卓", "糜竺", "糜芳", "陈宫", "侯成", "高顺", "郭汜", "李傕", "胡车儿", "贾诩", "张绣", "纪灵", "袁术", "曹性", "淳于琼", "颜良", "文丑", "张郃", "袁绍", "郭图", "辛评", "袁谭", "关平", "孙乾", "简雍", "丁奉", "甘宁", "徐盛", "太史慈", "周瑜", "凌统", "吕蒙", "张卫", "阎圃", "张鲁", "韩遂", "马岱", "马腾", "严颜", "孟达", "法正", "魏延", "廖化", "关兴", "张包", "刘备", "姜维", "蒋钦", "潘璋", "周泰", "诸葛瑾", "陆逊", "鲁肃", "孙权"};
   /**
    * Icon ids run from 1 to 31 and are shared between entries; for example 曹操 at index 0 has icon
    * 11, the same value that 君主 at index 11 has.
    */
   public static final int[] unitIconIds = new int[]{11, 1, 3, 3, 4, 5, 31, 9, 8, 9, 10, 11, 31, 8, 14, 15, 16, 17, 30, 19, 20, 17, 5, 3, 17, 25, 26, 31, 31, 31, 30, 31, 10, 3, 5, 17, 17, 14, 11, 14, 14, 14, 1, 31, 31, 31, 31, 30, 31, 31, 11, 9, 26, 26, 8, 8, 11, 10, 10, 11, 8, 26, 10, 26, 26, 26, 26, 10, 26, 26, 26, 10, 11, 8, 26, 11, 8, 26, 10, 26, 9, 8, 8, 11, 8, 26, 26, 26, 10, 10, 10, 11};
   public static int[] attackGrowth;
   public static int[] clearIngots;
   public static int[] perfectIngots;
   public static int[] itemPrices;
   public static int[] recruitPrices;
   public static int[] enemyStrength;
   public static int[] startGold;
}
