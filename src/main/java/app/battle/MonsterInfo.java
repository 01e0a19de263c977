/*
 * Builds one unit's stats from tables indexed by heroId. It derives cost and experience from those
 * values, and defense and ranges from the kind. A few ids get fixed extra skills. applyLevelBonus
 * then adjusts defense, the skill list of kind 4 and the sprite id by level tier. deployed always
 * starts false.
 */
package app.battle;

public class MonsterInfo
{
  public String name;
  public int id;
  public int maxHp;
  public int cost;
  public int attack;
  public int defense;
  public int maxRange;
  public int range;
  public int kind;
  public int level;
  public boolean deployed;
  public int expReward;
  public int areaDamage;
  public int spriteId;
  public int[] skillIds;
  public int skillA;
  public int skillB;
  public int skillC;
  
  public MonsterInfo(int heroId)
  {
    this.id = heroId;
    this.name = GameData.names[heroId];
    this.maxHp = GameConfig.baseStats[heroId];
    // Id 0 costs 40% of maxHp and the others 80%, rounded down: maxHp 25 gives 10 or 20.
    if (heroId == 0) {
      this.cost = (this.maxHp * 4 / 10);
    } else {
      this.cost = (this.maxHp * 8 / 10);
    }
    this.attack = GameData.attacks[heroId];
    this.kind = GameData.kinds[heroId];
    this.skillIds = GameData.skills[heroId];
    this.level = GameConfig.baseLevels[heroId];
    // Level 1 gives 0 experience and level 5 gives 4000.
    this.expReward = ((this.level - 1) * 1000);
    this.spriteId = GameData.spriteIds[heroId];
    // A value of -1 means the slot is empty. Only ids 18, 21, 25 and 27 fill any slot.
    this.skillA = -1;
    this.skillB = -1;
    this.skillC = -1;
    if (heroId == 18)
    {
      this.skillA = 30;
      this.skillB = 31;
    }
    else if (heroId == 21)
    {
      this.skillA = 32;
    }
    else if (heroId == 27)
    {
      this.skillA = 33;
    }
    else if (heroId == 25)
    {
      this.skillA = 34;
    }
    if (this.kind == 4) {
      this.areaDamage = 1;
    } else {
      this.areaDamage = 0;
    }
    // Kinds outside 0–7 leave defense and maxRange at 0.
    switch (this.kind)
    {
    case 0: 
    case 2: 
    case 6: 
    case 7: 
      this.defense = 3;
      this.maxRange = 7;
      this.range = 1;
      break;
    case 1: 
    case 5: 
      this.defense = 2;
      this.maxRange = 6;
      this.range = 2;
      break;
    case 3: 
      this.defense = 3;
      this.maxRange = 8;
      this.range = 3;
      break;
    case 4: 
      this.defense = 3;
      this.maxRange = 3;
      this.range = 2;
    }
    applyLevelBonus();
    this.deployed = false;
  }
  
  /**
   * The tiers are level 15–29 and level 30 and up. Every call adds defense again and remaps the
   * sprite, so it is meant to run once, after the kind defaults are set.
   */
  public final void applyLevelBonus()
  {
    if (this.kind != 4)
    {
      // Kinds other than 4 gain one defense at 15–29 and two at 30 or more. Kind 4 instead has its
      // skill list replaced: 19, then 20 and 21, then 22 and 23.
      if (this.level > 29) {
        this.defense += 2;
      } else if (this.level > 14) {
        this.defense += 1;
      }
    }
    else if (this.level > 29)
    {
      this.skillIds = new int[2];
      this.skillIds[0] = 22;
      this.skillIds[1] = 23;
    }
    else if (this.level > 14)
    {
      this.skillIds = new int[2];
      this.skillIds[0] = 20;
      this.skillIds[1] = 21;
    }
    else
    {
      this.skillIds = new int[1];
      this.skillIds[0] = 19;
    }
    // For kinds other than 6 and 7, a base sprite id moves to its mid-tier id at level 15–29. At
    // 30 and up, both the base id and the mid-tier id move to a third id. Sprite 126 becomes 52 at
    // level 20 and 1339 at level 30.
    if ((this.kind != 7) && (this.kind != 6)) {
      if (this.level > 29)
      {
        if ((this.spriteId != 126) && (this.spriteId != 52))
        {
          if ((this.spriteId != 809) && (this.spriteId != 1613))
          {
            if ((this.spriteId != 184) && (this.spriteId != 862))
            {
              if ((this.spriteId != 1000) && (this.spriteId != 155))
              {
                if ((this.spriteId == 929) || (this.spriteId == 1664)) {
                  this.spriteId = 413;
                }
              }
              else {
                this.spriteId = 900;
              }
            }
            else {
              this.spriteId = 501;
            }
          }
          else {
            this.spriteId = 542;
          }
        }
        else {
          this.spriteId = 1339;
        }
      }
      else if (this.level > 14) {
        if (this.spriteId == 126) {
          this.spriteId = 52;
        } else if (this.spriteId == 809) {
          this.spriteId = 1613;
        } else if (this.spriteId == 184) {
          this.spriteId = 862;
        } else if (this.spriteId == 1000) {
          this.spriteId = 155;
        } else if (this.spriteId == 929) {
          this.spriteId = 1664;
        }
      }
    }
  }
}
