/*
 * Renders the camp and popup screens of a BattleScreen, one frame per call. These are the deploy
 * picker, the boost, promotion and troop popups, the stage-result tally, the menus, the shop and
 * warehouse grids, the hero list and info pages, the stage map, the intro text and the closing
 * sequence. Each draw method reads the owner's game state and keeps its progress in shared fields
 * such as animStep, selectedIndex, counter and the blink timers, so one screen's leftovers carry
 * into the next unless the caller resets them. Popups slide in through animStep over five frames
 * (seven for the story page) before their content and key handling run, and several close
 * themselves by calling requestState and clearing waiting. Numbers are cut from digit strips with
 * drawRegion, and the static border helpers at the end tile corner and edge images.
 */
package app.battle;

import game.core.GameCanvas;
import game.core.TextBox;
import game.engine.util.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CampScreen {
	/**
	 * Cursor shared by several screens, with a different meaning in each. It is the card slot 0 to
	 * 2 in the deploy picker, the tally phase 0 to 3 in drawStageResult, the row 0 or 1 in the
	 * retry menus, the option row in drawOptionList, the stage index on the map and the card 0 to
	 * 8 within a hero-list page.
	 */
	public int selectedIndex = 0;

	/**
	 * Multipurpose counter. It is the hero id of the leftmost card in the deploy picker, the frame
	 * count within a tally phase, the scroll unroll step 0 to 4 on the stage map, and the page 0
	 * to 3 in the hero list.
	 */
	public int counter;
	/**
	 * Hero id the promotion popup describes; drawPromotion searches the deployed units for it to
	 * fill selectedSlot.
	 */
	public int focusId = 31;
	/**
	 * Index into game.units of the first unit whose heroId equals focusId, found on the last
	 * sliding frame of drawPromotion; when no unit matches it keeps its previous value.
	 */
	public int selectedSlot = 0;
	public int returnState;
	/**
	 * Slide-in progress of the popup and result screens. It is only incremented here, or jumped
	 * forward in drawFinale, so whoever opens a screen must set it back to a low value. Content
	 * and key handling begin once it reaches 5, or 7 on the story page.
	 */
	public int animStep;
	/**
	 * Troop that drawTroopInfo describes: 0, 1 or 2. Other values leave nameLabel and the selected
	 * sprite group as they were.
	 */
	public int troopType;
	public int infoReturnState = 0;
	/**
	 * Ingot bonus for the stage. It is computed once, when the result screen reaches animStep 1,
	 * and shown only in the last tally phase.
	 */
	public int bonusTotal;
	/**
	 * Energy still to count in the result tally; it starts at game.curEnergy and drains by 10 per
	 * frame.
	 */
	public int expTotal;
	/**
	 * Gold still to count in the result tally; it starts at BattleScreen.gold and drains by 100
	 * per frame.
	 */
	public int goldTotal;
	/**
	 * Running reward shown in the result tally: curEnergy / 10 plus gold / 100. bonusTotal is
	 * added to it only for display.
	 */
	public int accumulated;
	/**
	 * Frame cycle for the coin image in the tally. originX walks upward from x and is put back to
	 * x when it reaches x + y, so with (61, 4) the image ids cycle 61 to 64 once they are in that
	 * range.
	 */
	private Point frameSeq = new Point(61, 4);

	/** 当前显示的数字值 */
	public int numberValue;

	/** 主菜单选项 "武将一览""宝物商店""宝物仓库""全军出阵" */
	public static final String[] menuLabels = { "武将一览", "宝物商店", "宝物仓库", "全军出阵" };

	/**
	 * Highlighted row 0 to 3 of drawMainMenu; drawFinale reuses it as the index of the closing
	 * dialog, 0 to 3.
	 */
	public int menuIndex = 0;
	/** 宝物说明文本框 */
	public TextBox textBox;
	/** 当前说明文本对应的宝物ID */
	public int displayedId;
	/**
	 * Item name cut from its text line before the full-width colon. While it is null the grids
	 * reload the name and the description box.
	 */
	public String pageTitle;
	/**
	 * First item row shown in the three-row grids; a cell's item or slot index is (row +
	 * scrollRow) * 5 + col.
	 */
	public int scrollRow;

	/** 当前焦点格子索引 */
	public int cursorIndex = 0;
	/** 动画帧计数 */
	private int frameCounter;
	/**
	 * Blink phase kept in 0..7 by masking; it drives the story-page images and the stage-map
	 * markers.
	 */
	private int blinkFrame;
	public int savedIndex;
	public int savedCounter;
	/**
	 * Hero id shown by drawGeneralInfo and drawExpBar.
	 */
	public int infoIndex = 0;
	/** 绘制坐标 X */
	public int drawX;
	/** 职业或兵种名称 */
	public String nameLabel;
	/**
	 * Title before promotion, drawn left of the arrow in drawPromotion; nameLabel holds the new
	 * title.
	 */
	public String subLabel;
	/**
	 * Cache key for descBox on the info page. Skill rows store the skill id minus 3; item slots
	 * store the item id, or -1 when the slot is empty.
	 */
	public int lastIconId;
	/** 武将信息页光标（0-2 技能，3-5 宝物格） */
	public int tabIndex;
	/**
	 * Description box of the info page. It is created on first use and refilled only when the
	 * focused tab's target changes.
	 */
	public TextBox descBox;

	/**
	 * Owner screen. Every draw method reads its sprite sheets, heroes, units and script state
	 * through this reference, and several write back to it.
	 */
	private BattleScreen game;
	/**
	 * Eight-frame blink counter for the hint texts. drawStageMap counts it up to 32 to move
	 * clouds, and drawVolumeScreen overwrites it with an arrow nudge of 0 or 2, so its phase
	 * carries from one screen to the next.
	 */
	private int blinkTimer;
	/**
	 * While true, drawFinale plays dialogs 0 to 3 over the map before its fade sequence.
	 */
	public boolean finaleDialogs;

	/**
	 * Package-private constructor; the owner passes itself as the shared game state that every
	 * draw method reads.
	 */
	CampScreen(BattleScreen owner) {
		game = owner;
	}

	/**
	 * 绘制出阵武将选择面板
	 */
	public void drawRecruitPanel() {
		// 全屏半透明背景（0-240, 0-320）
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);

		// Deploy picker. Each sliding step adds one column strip on each side of the centre: step
		// idx places them at (4 - idx) and (5 + idx) times the strip height, so at animStep 5 ten
		// columns fill indices 0 to 9. getImage(17) is called first in each pass so the following
		// sheet reads draw that image, the convention noted in drawCounter.
		for (int idx = 0; idx < animStep; idx++) {
			// 上下滑入的面板背景
			GameCanvas.drawImage(game.uiSheet2.getImage(17), (4 - idx) * game.uiSheet2.sheet.getHeight(), 104, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 104, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (4 - idx) * game.uiSheet2.sheet.getHeight(),
					90 + game.uiSheet2.sheet.getWidth() + 14, 7);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(),
					90 + game.uiSheet2.sheet.getWidth() + 14, 7);
		}
		// 顶部横幅
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				0 + (5 - animStep) * game.uiSheet2.getImage(17).getHeight()
						- (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				90, 28, true, true);
		// 底部横幅
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				240 - game.uiSheet1.sheet.getHeight() - (5 - animStep) * game.uiSheet2.sheet.getHeight()
						+ (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				90, 28, true, false);
		// Stage-one tutorial hooks. They run when animStep is 4, the last sliding frame, so each
		// fires once per opening. Step 8 highlights the middle card (x 91) and shows its banner;
		// step 13 highlights the right card (x 154). Both force the cursor onto that card and
		// reset counter to 0, so the leftmost card becomes hero id 0.
		if (BattleScreen.maxStage == 1 && game.scriptStep == 8 && animStep == 4) {
			game.highlightRect(91, 125, 56, 78, 4);
			game.showBanner(game.dialogText.getLine(game.scriptStep), 235, 1);
			selectedIndex = 1;
			counter = 0;
		} else if (BattleScreen.maxStage == 1 && game.scriptStep == 13 && animStep == 4) {
			game.highlightRect(154, 125, 56, 78, 4);
			selectedIndex = 2;
			counter = 0;
		}
		// Until animStep reaches 5, the frame draws only the sliding panel; the cards, prices and
		// hints appear from the following frame on.
		if (animStep < 5) {
			animStep++;
		} else {
			drawX = 0;
			// The left arrow nudges 2 px outward while a left key is held; 52 is the 4 key in MIDP
			// numbering, paired here with the code -3. The right arrow below does the same for 54
			// and -4.
			if (GameCanvas.pressedKey == -3 || GameCanvas.pressedKey == 52) {
				drawX = 2;
			}
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(39), 0 - drawX, 150, 0);
			drawX = 0;
			if (GameCanvas.pressedKey == -4 || GameCanvas.pressedKey == 54) {
				drawX = 2;
			}
			GameCanvas.drawImage(game.uiSheet1.getImage(39), 217 + drawX, 150, 2);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "出阵", 23, 225, 0, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 190, 225, 0, 16777215, 0);
			// The three cards show counter and then the next two recruited heroes after it,
			// wrapping after id 34. counter itself is not checked. Example: with counter 33 and,
			// after it, only heroes 34 and 2 recruited, the cards show 33, 34 and 2.
			game.aliveSlots[0] = counter;
			game.aliveSlots[1] = nextValidIndex(game.aliveSlots[0]);
			game.aliveSlots[2] = nextValidIndex(game.aliveSlots[1]);
			drawGeneralCard(game.aliveSlots[0], 28, 125);
			drawGeneralCard(game.aliveSlots[1], 91, 125);
			drawGeneralCard(game.aliveSlots[2], 154, 125);
			/* 选中格子光标 */
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 26 + selectedIndex * 63, 132, 0);
			// The 0-key hint shows on 4 of every 8 frames (blinkTimer 0 to 3) and stays hidden
			// while game.speechOn is set; the mask below keeps the timer in 0..7. The cursor drawn
			// just above sits at 26 + 63 * selectedIndex, 2 px left of the card x values 28, 91
			// and 154.
			if (!game.speechOn && blinkTimer < 4) {
				BattleScreen.drawGradientString("0键", 74, 110, 16777215, 16757172, 16730442, 16711680, 0);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "查看武将信息", 97, 110, 0, 16777215, 0);
			}
			blinkTimer++;
			blinkTimer &= 7;
			GameCanvas.graphics.setColor(7085832);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "花费", 50, 208);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "当前", 115, 208);
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(35), 78, 208, 0);
			// Cost of the card under the cursor, beside the current gold. aliveSlots must already
			// be filled this frame, which the lines above do.
			drawDigits(game.heroes[game.aliveSlots[selectedIndex]].cost, 111, 210);
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(35), 145, 208, 0);
			drawDigits(BattleScreen.gold, 185, 210);
		}
	}

	/**
	 * 绘制激励后"武将能力提高"提示
	 */
	public void drawBoostResult() {
		// Boost result popup. The strips slide in as in the deploy picker but in shorter rows at y
		// 107 and 126, and the content draws only once animStep reaches 5.
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.drawImage(game.uiSheet2.getImage(17), (4 - idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (4 - idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
		}
		// 滑入即将完成时刷新单位属性
		if (animStep == 4) {
			// Stats are refreshed on the last sliding frame, once per opening, so the figures
			// drawn from the next frame on use the unit's current values.
			game.units[game.targetUnit].refreshStats();
		}
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				0 + (5 - animStep) * game.uiSheet2.getImage(17).getHeight()
						- (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, true);
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				240 - game.uiSheet1.sheet.getHeight() - (5 - animStep) * game.uiSheet2.sheet.getHeight()
						+ (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, false);

		if (animStep < 5) {
			animStep++;
		} else {
			drawGeneralCard(game.units[game.targetUnit].heroId, 36, 112);
			GameCanvas.graphics.setColor(0);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "武将能力提高", 116, 116, 0);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "激励", 122, 172, 0);
			// Unit types 6 and 7 show a range preview instead of attack: reachRight * 24 now and
			// (reachRight + 1) * 24 after. For example, reachRight 3 gives 72 -> 96.
			if (game.units[game.targetUnit].unitType == 6 || game.units[game.targetUnit].unitType == 7) {
				/* 视野 */
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "视野", 104, 134, 0);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics,
						Integer.toString(game.units[game.targetUnit].reachRight * 24), 138, 134, 0);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics,
						Integer.toString((game.units[game.targetUnit].reachRight + 1) * 24), 178,
						134, 0);
			} else {
				/* 攻击力 */
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "攻击", 104, 134, 0);
				// The left figure is the current attack, info.attack plus atkBonus; the right
				// figure below is the preview chosen by boostLevel.
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics,
						Integer.toString(
								game.units[game.targetUnit].info.attack + game.units[game.targetUnit].atkBonus),
						138, 134, 0);
				// Preview formulas with base attack a and bonus b. Level 0 shows a + a/2 + b,
				// level 1 shows a + 6a/5 - a/2 + b, and level 2 shows a + 2a - 6a/5 + b. For a =
				// 40 and b = 0 these give 60, 68 and 72. Other boost levels draw no preview
				// figure.
				if (game.units[game.targetUnit].boostLevel == 0) {
					BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString(
							game.units[game.targetUnit].info.attack + (game.units[game.targetUnit].info.attack >> 1)
									+ game.units[game.targetUnit].atkBonus), 178, 134, 0);
				} else if (game.units[game.targetUnit].boostLevel == 1) {
					BattleScreen.fontRenderer
							.drawText(GameCanvas.graphics,
									Integer.toString(game.units[game.targetUnit].info.attack
											+ game.units[game.targetUnit].info.attack * 6 / 5
											- (game.units[game.targetUnit].info.attack >> 1)
											+ game.units[game.targetUnit].atkBonus),
									178, 134, 0);
				} else if (game.units[game.targetUnit].boostLevel == 2) {
					BattleScreen.fontRenderer
							.drawText(GameCanvas.graphics,
									Integer.toString(game.units[game.targetUnit].info.attack
											+ (game.units[game.targetUnit].info.attack << 1)
											- game.units[game.targetUnit].info.attack * 6 / 5
											+ game.units[game.targetUnit].atkBonus),
									178, 134, 0);
				}
			}
			/* 箭头 */
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "->", 167, 134, Graphics.TOP | Graphics.HCENTER);
			/* 星级 */
			switch (game.units[game.targetUnit].boostLevel + 1) {
			// The cases fall through so that boostLevel + 1 stars are drawn right to left at x
			// 172, 162 and 152. boostLevel 0 shows one star, and values outside 0 to 2 show none.
			case 3:
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 172, 172, 0);
			case 2:
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 162, 172, 0);
			case 1:
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 152, 172, 0);
				break;
			default:
				break;
			}
			// Either confirm code (53 or -5) closes the popup. boostPending is set before returning to
			// state 1.
			if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
				// waiting is cleared after the state request; the tutorial branch below must run
				// after that clear, because it sets waiting back to true.
				game.units[game.targetUnit].boostPending = true;
				game.requestState(1);
				game.waiting = false;
				// The stage-2 tutorial's boost is done: its dialog goes on.
				if (BattleScreen.maxStage == 2 && game.stage == 2 && game.scriptStep == 34) {
					// This must follow the waiting = false above. In this tutorial step the frame
					// ends with waiting and scriptPending both set, so the script takes over
					// instead of normal play.
					game.waiting = true;
					game.scriptPending = true;
				}
			}
		}
	}

	/**
	 * 绘制"转职完成"提示
	 */
	public void drawPromotion() {
		// Promotion popup, with the same slide as the boost popup. It is keyed by hero id
		// (focusId) rather than a unit index, so the matching unit is searched for on the last
		// sliding frame.
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.drawImage(game.uiSheet2.getImage(17), (4 - idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (4 - idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
		}
		if (animStep == 4) {
			// Linear search over the first unitCount units; the first unit with heroId == focusId
			// wins. Its stats are then refreshed once, so the range figures below use the promoted
			// values.
			for (int idx = 0; idx < game.unitCount; idx++) {
				if (game.units[idx].heroId == focusId) {
					selectedSlot = idx;
					break;
				}
			}
			game.units[selectedSlot].refreshStats();
		}
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				0 + (5 - animStep) * game.uiSheet2.getImage(17).getHeight()
						- (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, true);
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				240 - game.uiSheet1.sheet.getHeight() - (5 - animStep) * game.uiSheet2.sheet.getHeight()
						+ (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, false);
		if (animStep < 5) {
			animStep++;
		} else {
			drawGeneralCard(focusId, 36, 112);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "恭喜转职", 148, 117, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			// 视野
			GameCanvas.graphics.setColor(0);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "视野", 100, 156, 0);
			// Range before and after promotion differs by one step of 24. Unit type 4 reads reach
			// and the others read reachRight, both already refreshed, so reach 4 is drawn as 72 ->
			// 96.
			if (game.units[selectedSlot].unitType == 4) {
				BattleScreen.fontRenderer
						.drawText(GameCanvas.graphics,
								Integer.toString((game.units[selectedSlot].reach - 1) * 24),
								128, 156, 0);
				BattleScreen.fontRenderer
						.drawText(GameCanvas.graphics,
								Integer.toString(game.units[selectedSlot].reach * 24), 164,
								156, 0);

			} else {
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics,
						Integer.toString((game.units[selectedSlot].reachRight - 1) * 24), 128,
						156, 0);
				BattleScreen.fontRenderer
						.drawText(GameCanvas.graphics,
								Integer.toString(game.units[selectedSlot].reachRight * 24), 164,
								156, 0);
			}
			// 箭头
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "->", 161, 156,
					Graphics.TOP | Graphics.RIGHT);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "->", 161, 134,
					Graphics.TOP | Graphics.RIGHT);
			// 转职前后的职业称号
			switch (game.heroes[focusId].kind) {
			// Class titles by hero kind. Kinds 1 to 5 have three tiers split at levels 15 and 30:
			// nameLabel gets the current tier's title and subLabel the tier below. For example,
			// kind 2 at level 20 gives nameLabel unitNames[31] and subLabel unitNames[17]. The
			// lowest tier sets only nameLabel, and kinds 0, 6 and 7 use one title for both.
			case 0:
				nameLabel = BattleTables.unitNames[11];
				subLabel = nameLabel;
				break;
			case 1:
				if (game.heroes[focusId].level > 29) {
					nameLabel = BattleTables.unitNames[26];
					subLabel = BattleTables.unitNames[1];
					break;
				}
				if (game.heroes[focusId].level > 14) {
					nameLabel = BattleTables.unitNames[1];
					subLabel = BattleTables.unitNames[3];
					break;
				}
				nameLabel = BattleTables.unitNames[3];
				break;
			case 2:
				if (game.heroes[focusId].level > 29) {
					nameLabel = BattleTables.unitNames[8];
					subLabel = BattleTables.unitNames[31];
					break;
				}
				if (game.heroes[focusId].level > 14) {
					nameLabel = BattleTables.unitNames[31];
					subLabel = BattleTables.unitNames[17];
					break;
				}
				nameLabel = BattleTables.unitNames[17];
				break;
			case 3:
				if (game.heroes[focusId].level > 29) {
					nameLabel = BattleTables.unitNames[9];
					subLabel = BattleTables.unitNames[15];
					break;
				}
				if (game.heroes[focusId].level > 14) {
					nameLabel = BattleTables.unitNames[15];
					subLabel = BattleTables.unitNames[5];
					break;
				}
				nameLabel = BattleTables.unitNames[5];
				break;
			case 4:
				if (game.heroes[focusId].level > 29) {
					nameLabel = BattleTables.unitNames[16];
					subLabel = BattleTables.unitNames[4];
					break;
				}
				if (game.heroes[focusId].level > 14) {
					nameLabel = BattleTables.unitNames[4];
					subLabel = BattleTables.unitNames[19];
					break;
				}
				nameLabel = BattleTables.unitNames[19];
				break;
			case 5:
				if (game.heroes[focusId].level > 29) {
					nameLabel = BattleTables.unitNames[10];
					subLabel = BattleTables.unitNames[30];
					break;
				}
				if (game.heroes[focusId].level > 14) {
					nameLabel = BattleTables.unitNames[30];
					subLabel = BattleTables.unitNames[14];
					break;
				}
				nameLabel = BattleTables.unitNames[14];
				break;
			case 6:
				nameLabel = "舞娘";
				subLabel = nameLabel;
				break;
			case 7:
				nameLabel = BattleTables.unitNames[25];
				subLabel = nameLabel;
				break;
			default:
				break;
			}
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, subLabel, 100, 134, 0); // 转职前
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, nameLabel, 164, 134, 0); // 转职后
			// 技能
			if (game.heroes[focusId].level > 29) {
				// drawX picks the skillIds slot opened at the current tier: 2 above level 29, 1
				// above level 14. The next check drops it to 0 when the hero's skill list is too
				// short, and 0 hides the skill line.
				drawX = 2;
			} else if (game.heroes[focusId].level > 14) {
				drawX = 1;
			}
			if (drawX > game.heroes[focusId].skillIds.length - 1)
				drawX = 0;
			if (drawX > 0) {
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "开启技能", 100, 178, 0);
				// skillNames is indexed by skill id minus 3, the same offset drawGeneralInfo uses.
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, game.skillNames[game.heroes[focusId].skillIds[drawX] - 3], 164, 178, 0);
			}
			// Either confirm code closes the popup and returns to state 1. Unlike drawBoostResult,
			// no unit flag is set.
			if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
				game.requestState(1);
				game.waiting = false;
			}
		}
	}

	/**
	 * 绘制兵种说明弹窗
	 */
	public void drawTroopInfo() {
		// Troop description popup, laid out like a single hero card at (36, 112): portrait box at
		// (41, 117), frame at the origin and name plate 58 px below.
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.drawImage(game.uiSheet2.getImage(17), (4 - idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 107, 5);
			GameCanvas.drawImage(game.uiSheet2.sheet, (4 - idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
			GameCanvas.drawImage(game.uiSheet2.sheet, (5 + idx) * game.uiSheet2.sheet.getHeight(), 126, 7);
		}
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				0 + (5 - animStep) * game.uiSheet2.getImage(17).getHeight()
						- (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, true);
		drawBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6),
				240 - game.uiSheet1.sheet.getHeight() - (5 - animStep) * game.uiSheet2.sheet.getHeight()
						+ (5 - animStep) * game.uiSheet1.sheet.getHeight() / 5,
				93, 18, true, false);
		if (animStep < 5) {
			animStep++;
		} else {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(31), 41, 117, 0);
			// 兵种名称与说明
			GameCanvas.graphics.setColor(7085832);
			// Each troop type selects its sprite group before its text. The portrait below draws
			// whatever group is selected, so the group choice and the text stay in step.
			switch (troopType) {
			case 0:
				nameLabel = "步兵";
				Enemy.sprite.selectGroup(142);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "此兵种移动速度慢，", 110, 142);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "生命值较高。", 110, 156);
				break;
			case 1:
				Enemy.sprite.selectGroup(218);
				nameLabel = "弓兵";
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "此兵种移动速度慢，", 110, 142);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "生命值一般。", 110, 156);
				break;
			case 2:
				Enemy.sprite.selectGroup(949);
				nameLabel = "骑兵";
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "此兵种移动速度快，", 110, 142);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "生命值较低。", 110, 156);
				break;
			default:
				break;
			}
			GameCanvas.graphics.setColor(7829367);
			GameCanvas.graphics.drawString("5键关闭", 110, 170, 0);
			// The clip keeps the sprite inside the 48 x 48 portrait box. It is reset to the full
			// 240 x 320 screen before the frame and the name plate are drawn.
			GameCanvas.graphics.setClip(41, 117, 48, 48);
			// The sprite is placed from its current width and origin, with the same formula
			// drawGeneralSlot uses: originX + 28 = 64 and originY + 50 = 162.
			Enemy.sprite.drawCurrent(
					64 - (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX()),
					162 - Enemy.sprite.getCurrentOriginY(), 0);

			GameCanvas.graphics.setClip(0, 0, 240, 320);
			drawFrame(game.uiSheet1.getImage(29), game.uiSheet1.getImage(30), 36, 112, 10, 9);
			GameCanvas.graphics.setColor(16246944);
			GameCanvas.graphics.fillRect(36, 170, 55, 18);
			drawFrameWithCorners(game.uiSheet1.getImage(32), game.uiSheet1
					.getImage(34), game.uiSheet1.getImage(33), 36, 170, 21, 3);
			GameCanvas.graphics.setColor(7085832);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, nameLabel, 64, 174, Graphics.TOP | Graphics.HCENTER);
			if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
				game.requestState(1);
				game.waiting = false;
			}
		}
	}

	/**
	 * Returns the next recruited hero id after idx, stepping through 0..34 and wrapping from 34 to
	 * 0. idx itself comes back only after a full lap: with only heroes 2 and 7 recruited,
	 * nextValidIndex(7) returns 2 and nextValidIndex(2) returns 7. At least one hero must be
	 * recruited, or the loop never ends.
	 */
	public int nextValidIndex(int idx) {
		do {
			if (idx < 34) {
				idx++;

			} else {
				idx = 0;

			}
		} while (!game.heroRecruited[idx]);
		return idx;
	}

	/**
	 * Mirror of nextValidIndex: it steps downward and wraps from 0 to 34, and it has the same need
	 * for at least one recruited hero.
	 */
	public int prevValidIndex(int idx) {
		do {
			if (idx > 0) {
				idx--;

			} else {
				idx = 34;

			}
		} while (!game.heroRecruited[idx]);
		return idx;
	}

	/**
	 * 绘制小号数字（6×7 每位）
	 */
	public void drawSmallNumber(int value, int x, int y) {
		// Right-aligned two-digit number from the 6 x 7 digit strip, where digit d sits at source
		// x 6d. For example, 23 draws '2' at x + 11 and '3' at x + 17; a single digit takes only
		// the x + 17 cell.
		if (value > 9) {
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x + 11, y, value / 10 * 6, 0, 6, 7, 0);
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x + 17, y, value % 10 * 6, 0, 6, 7, 0);
		} else {
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x + 17, y, value % 10 * 6, 0, 6, 7, 0);
		}
	}

	/**
	 * 绘制右对齐的数字（用于经验值等）
	 */
	public void drawDigits(int value, int x, int y) {
		// The value is clamped to five digits. x is the right edge, because each cell uses a
		// TOP|RIGHT anchor and moves 6 px left per place. For example, 1205 draws 5, 0, 2 and 1 at
		// x, x-6, x-12 and x-18. Leading zeros are skipped, and 0 draws a single zero.
		if (value > 99999)
			value = 99999;
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x, y, value % 10 * 6, 0, 6, 7, Graphics.TOP | Graphics.RIGHT);
		if (value > 9)
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x - 6, y, value / 10 % 10 * 6, 0, 6, 7, Graphics.TOP | Graphics.RIGHT);
		if (value > 99)
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x - 12, y, value / 100 % 10 * 6, 0, 6, 7, Graphics.TOP | Graphics.RIGHT);
		if (value > 999)
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x - 18, y, value / 1000 % 10 * 6, 0, 6, 7, Graphics.TOP | Graphics.RIGHT);
		if (value > 9999)
			GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), x - 24, y, value / 10000 % 10 * 6, 0, 6, 7, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * 绘制计数器数字（8×10 每位），元宝不足时换用另一套数字图
	 */
	public void drawCounter(int value, int x, int y, boolean insufficient) {
		// Same right-aligned scheme as drawDigits, with 8 x 10 cells 8 px apart and the same clamp
		// to 99999.
		if (value > 99999) {
			value = 99999;
		}
		// 载入数字图，随后通过 sheet 取用
		if (insufficient) {
			// These getImage calls only select the strip: 80 when funds are insufficient, 75
			// otherwise. The drawRegion calls read it back through uiSheet1.sheet, so these calls
			// must stay before the digits.
			game.uiSheet1.getImage(80);
		} else {
			game.uiSheet1.getImage(75);
		}
		GraphicsUtil.drawRegion(game.uiSheet1.sheet, x, y, value % 10 * 8, 0, 8, 10, Graphics.TOP | Graphics.RIGHT);
		if (value > 9) {
			GraphicsUtil.drawRegion(game.uiSheet1.sheet, x - 8, y, value / 10 % 10 * 8, 0, 8, 10, Graphics.TOP | Graphics.RIGHT);
		}
		if (value > 99) {
			GraphicsUtil.drawRegion(game.uiSheet1.sheet, x - 16, y, value / 100 % 10 * 8, 0, 8, 10, Graphics.TOP | Graphics.RIGHT);
		}
		if (value > 999) {
			GraphicsUtil.drawRegion(game.uiSheet1.sheet, x - 24, y, value / 1000 % 10 * 8, 0, 8, 10, Graphics.TOP | Graphics.RIGHT);

		}
		if (value > 9999) {
			GraphicsUtil.drawRegion(game.uiSheet1.sheet, x - 32, y, value / 10000 % 10 * 8, 0, 8, 10, Graphics.TOP | Graphics.RIGHT);

		}

	}

	/**
	 * 绘制武将卡片（缩略）
	 */
	public void drawGeneralCard(int heroId, int x, int y) {
		// Looks up the hero's name, sprite group, level and cost and hands them to
		// drawGeneralSlot; heroId must be a valid index into game.heroes.
		drawGeneralSlot(heroId, game.heroes[heroId].name, game.heroes[heroId].spriteId, game.heroes[heroId].level,
				game.heroes[heroId].cost, x, y);
	}

	/**
	 * 绘制武将卡片；未招募时：已遭遇显示剪影，未遭遇显示"？？？"
	 */
	public void drawGeneralSlot(int heroId, String label, int spriteIndex, int level, int cost, int originX,
			int originY) {
		// Card layout relative to (originX, originY): a 48 x 48 portrait box at +5, the frame at
		// the origin, a 55 x 18 name plate at +58 and the level at +27. The clip confines the
		// portrait sprite to the box.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(31), originX + 5, originY + 5, 0);
		GameCanvas.graphics.setClip(originX + 5, originY + 5, 48, 48);
		if (game.heroRecruited[heroId]) {
			Enemy.sprite.selectGroup(spriteIndex);
			// Hero 24 is drawn through drawCurrentEx with last argument 45. Seen-but-unrecruited
			// heroes use the same call with 100 for the silhouette, and other recruited heroes use
			// plain drawCurrent.
			if (heroId == 24) {
				Enemy.sprite.drawCurrentEx(
						originX + 5 + 23 - (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX()),
						originY + 5 + 45 - Enemy.sprite.getCurrentOriginY(), 0, 0, 45);
			} else {
				Enemy.sprite.drawCurrent(
						originX + 5 + 23 - (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX()),
						originY + 5 + 45 - Enemy.sprite.getCurrentOriginY(), 0);
			}
		} else if (game.heroSeen[heroId]) {
			Enemy.sprite.selectGroup(spriteIndex);
			Enemy.sprite.drawCurrentEx(
					originX + 5 + 23 - (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX()),
					originY + 5 + 45 - Enemy.sprite.getCurrentOriginY(), 0, 0, 100);
		} else {
			/* 未解锁 */
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(40), originX + 22, originY + 20, 0);
		}
		// The clip goes back to the full screen before the frame, which extends past the portrait
		// box.
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		drawFrame(game.uiSheet1.getImage(29), game.uiSheet1.getImage(30), originX, originY, 10, 9);
		GameCanvas.graphics.setColor(16246944);
		GameCanvas.graphics.fillRect(originX, originY + 58, 55, 18);
		drawFrameWithCorners(game.uiSheet1.getImage(32), game.uiSheet1
				.getImage(34), game.uiSheet1.getImage(33), originX, originY + 58, 21, 3);

		GameCanvas.graphics.setColor(7085832);
		// Recruited or seen heroes show their name, except that in game state 2 a deployed hero
		// shows 已出阵 in red instead. Unknown heroes show ？？？, and only recruited heroes show a
		// level.
		if (game.heroRecruited[heroId] || game.heroSeen[heroId]) {
			if (game.state == 2 && game.heroes[heroId].deployed) {
				GameCanvas.graphics.setColor(16711680);
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "已出阵", originX + 28, originY + 62, Graphics.TOP | Graphics.HCENTER);
			} else
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, label, originX + 28, originY + 62, Graphics.TOP | Graphics.HCENTER);
		} else {
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "？？？", originX + 28, originY + 62, Graphics.TOP | Graphics.HCENTER);
		}
		if (game.heroRecruited[heroId]) {
			drawSmallNumber(level, originX + 27, originY + 5);
		}
	}

	/**
	 * 绘制关卡结算页：累计奖励并滚动显示
	 */
	public void drawStageResult() {
		// Stage result tally. Its strips slide vertically: step idx puts a row at 56 + (5 -
		// animStep + idx) * 20 and its mirror at 240 minus that offset. Rows therefore start near
		// the middle (136 and 160 at animStep 1) and spread to 56..136 and 160..240 at animStep 5.
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 95, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 32, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 137, 56 + (5 - animStep + idx) * 20, 2);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 95, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 32, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 137, 240 - (5 - animStep + idx) * 20, 2);
		}
		// Rewards are set up once, on the frame where animStep is 1; a screen opened at 0 draws
		// one empty frame first. The clear bonus applies only when stage equals
		// BattleScreen.maxStage. The perfect bonus needs full energy and a stage not yet marked,
		// and marking stageCleared here stops it from being paid twice.
		if (animStep == 1) {
			bonusTotal = 0;
			if (game.stage == BattleScreen.maxStage)
				bonusTotal += BattleTables.clearIngots[game.stage - 1];
			if (!game.stageCleared[game.stage - 1] && game.curEnergy == game.maxEnergy) {
				bonusTotal += BattleTables.perfectIngots[game.stage - 1];
				game.stageCleared[game.stage - 1] = true;
			}
			expTotal = game.curEnergy;
			goldTotal = BattleScreen.gold;
		}
		// The borders move with the rows: the top one goes from y 120 at animStep 1 to y 40, and
		// the bottom one from y 180 to y 260.
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 21, 40 + (5 - animStep) * 20, 33,
				false);
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 21, 260 - (5 - animStep) * 20, 33,
				false);
		if (animStep < 5) {
			animStep++;
		} else {
			if (game.curEnergy == game.maxEnergy)
				GameCanvas.graphics.drawImage(game.uiSheet2.getImage(35), 120, 55, Graphics.TOP | Graphics.HCENTER);
			else
				GameCanvas.graphics.drawImage(game.uiSheet2.getImage(36), 120, 59, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(69), 55, 110, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(69), 55, 145, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(69), 55, 180, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(69), 55, 230, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(65), 57, 105, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(66), 59, 140, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(67), 59, 175, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(68), 59, 225, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(70), 120, 145, 0);

			/* 剩余兵力条（红） */
			GameCanvas.graphics.setColor(16711680);
			// The energy bar is 55 px wide at full energy and shrinks as expTotal drains; for
			// example, 30 of 120 gives 13 px. maxEnergy must be nonzero.
			GameCanvas.graphics.fillRect(120, 113, expTotal * 55 / game.maxEnergy, 11);
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.drawRect(120, 113, 55, 11);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, Integer.toString(expTotal), 147, 113, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, Integer.toString(goldTotal), 147, 148, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(74), 185, 232, 0);
			// selectedIndex runs the tally phases. Phase 0 waits six frames showing 0, phase 1
			// counts energy, phase 2 counts gold, and phase 3 shows the bonus and the total.
			// counter times each phase and is reset to 0 when the phase ends.
			if (selectedIndex == 0) {
				counter++;

				if (counter > 5) {
					selectedIndex++;

					counter = 0;

					accumulated = 0;

				}
				drawNumber(0, 147, 230, 1);

			} else if (selectedIndex == 1) {
				// Energy drains by 10 per frame, while the figure beside the bar shows (curEnergy
				// - expTotal) / 10, the points counted so far. A step that goes below 0 is set
				// back to 0 on the next frame.
				if (expTotal > 0) {
					expTotal -= 10;

				} else {
					expTotal = 0;

				}
				// Once energy is drained, frames with counter 1 to 4 float the earned figure
				// upward (y 218 down to 212) with palette 80 down to 20 and cycle the coin image.
				// On counter 1, curEnergy / 10 is added to accumulated and the total is drawn 2 px
				// higher, giving a bounce. The phase ends after counter passes 8. For example,
				// curEnergy 95 adds 9.
				if (expTotal == 0) {
					counter++;

					if (counter < 5) {
						drawLevelNumber((game.curEnergy - expTotal) / 10, 140, 220 - 2 * counter, 4, 100 - counter * 20);
						GameCanvas.graphics.drawImage(game.uiSheet2.getImage(frameSeq.originX), 147, 240, Graphics.HCENTER | Graphics.VCENTER);
						frameSeq.originX++;
						if (frameSeq.originX == frameSeq.x + frameSeq.y)
							frameSeq.originX = frameSeq.x;
						if (counter == 1) {
							accumulated += game.curEnergy / 10;

							drawNumber(accumulated, 147, 228, 1);

						} else {
							drawNumber(accumulated, 147, 230, 1);

						}
					} else {
						drawNumber(accumulated, 147, 230, 1);

						if (counter > 8) {
							counter = 0;

							selectedIndex++;

						}
					}
				} else {
					drawLevelNumber((game.curEnergy - expTotal) / 10, 140, 220, 4, 100);
					drawNumber(accumulated, 147, 230, 1);

				}
			} else if (selectedIndex == 2) {
				// The gold phase mirrors the energy phase in steps of 100 but clamps within the
				// same frame. For example, gold 1250 takes 13 frames to drain and adds 12 to
				// accumulated.
				goldTotal -= 100;

				if (goldTotal < 0) {
					goldTotal = 0;

				}
				if (goldTotal == 0) {
					counter++;

					if (counter < 5) {
						drawLevelNumber((BattleScreen.gold - goldTotal) / 100, 140, 220 - 2 * counter, 4, 100 - counter * 20);
						GameCanvas.graphics.drawImage(game.uiSheet2.getImage(frameSeq.originX), 147, 240, Graphics.HCENTER | Graphics.VCENTER);
						frameSeq.originX++;
						if (frameSeq.originX == frameSeq.x + frameSeq.y)
							frameSeq.originX = frameSeq.x;
						if (counter == 1) {
							accumulated += BattleScreen.gold / 100;

							drawNumber(accumulated, 147, 228, 1);

						} else {
							drawNumber(accumulated, 147, 230, 1);

						}
					} else {
						drawNumber(accumulated, 147, 230, 1);

						if (counter > 8) {
							counter = 0;

							selectedIndex++;

						}
					}
				} else {
					drawLevelNumber((BattleScreen.gold - goldTotal) / 100, 140, 220, 4, 100);
					drawNumber(accumulated, 147, 230, 1);

				}
			} else if (selectedIndex == 3) {
				// Final phase: bonusTotal is shown on its own line and added to accumulated only
				// for display, so accumulated keeps the tally alone. Nothing in this method moves
				// past phase 3 or leaves the screen.
				drawNumber(bonusTotal, 147, 180, 1);
				drawNumber(accumulated + bonusTotal, 147, 230, 1);
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(74), 185, 182, 0);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "继续", 192, 265, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

			}
		}
	}

	/**
	 * 收服武将确认框
	 */
	public void drawRecruitConfirm(int heroIndex) {
		// Recruit confirmation, with the same vertical slide as drawStageResult; the price comes
		// from recruitPrices[heroIndex]. This method only draws; the yes and no keys are not read
		// here.
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);

		for (int idx = 0; idx < animStep; idx++) {

			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 95, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 32, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 137, 56 + (5 - animStep + idx) * 20, 2);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 95, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 32, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 137, 240 - (5 - animStep + idx) * 20, 2);

		}
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 21, 40 + (5 - animStep) * 20, 33,
				false);
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 21, 260 - (5 - animStep) * 20, 33,
				false);
		if (animStep < 5) {
			animStep++;
		} else {
			GameCanvas.graphics.drawImage(game.uiSheet4.getImage(0), 60, 89, 0);
			GameCanvas.graphics.drawImage(game.uiSheet4.getImage(1), 120, 59, Graphics.TOP | Graphics.HCENTER);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "需花费" + BattleTables.recruitPrices[heroIndex] + "元宝，是否收服？", 120, 230, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "是", 43, 265, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "否", 196, 265, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
		}
	}

	/**
	 * 绘制剧情插图页
	 */
	public void drawStoryPage() {
		// Story page: seven rows per side, 20 px apart, slide out from the centre (y 140 and 160
		// at animStep 1). Content appears once animStep reaches 7.
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 115, 20 + (7 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 75, 20 + (7 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 12, 20 + (7 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 157, 20 + (7 - animStep + idx) * 20, 2);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 115, 280 - (7 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 75, 280 - (7 - animStep + idx) * 20, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.sheet, 12, 280 - (7 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 157, 280 - (7 - animStep + idx) * 20, 2);
		}
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 1, (7 - animStep) * 20, 42, false);
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 1, 299 - (7 - animStep) * 20, 42,
				false);
		if (animStep < 7) {
			animStep++;
		} else {

			GameCanvas.graphics.drawImage(game.uiSheet4.getImage(2), 120, 30, Graphics.TOP | Graphics.HCENTER);
			// The image pair alternates on the 8-frame blinkFrame cycle. Frames 0 to 2 draw both
			// images, with the upper one at y 48; frames 3 to 7 draw only the upper one, at y 50.
			if (blinkFrame < 3) {
				GameCanvas.graphics.drawImage(game.uiSheet4.getImage(4), 109, 74, 0);
				GameCanvas.graphics.drawImage(game.uiSheet4.getImage(3), 134, 48, 0);
			} else {
				GameCanvas.graphics.drawImage(game.uiSheet4.getImage(3), 134, 50, 0);

			}
			blinkFrame++;

			blinkFrame &= 7;

			GameCanvas.graphics.setColor(0);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "貂蝉被敌军困住，曹操派大军", 42, 205);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "前去营救，貂蝉为报大恩，从", 42, 219);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "此追随曹操身边。董卓得知后", 42, 233);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "勃然大怒，决定与曹操决一死", 42, 247);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "战。", 42, 261);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "继续", 29, 304, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

		}
	}

	/**
	 * 绘制带颜色的等级数字
	 *
	 * @param value   数值
	 * @param originX x 坐标
	 * @param y       y 坐标
	 * @param flags   对齐标志（4=从 x 起绘制，1=以 x 居中）
	 * @param palette 调色参数
	 */
	public void drawLevelNumber(int value, int originX, int y, int flags, int palette) {
		// Centred mode computes the width from the digit count: an 8 px prefix image plus 8 px per
		// digit, so 16, 24 or 32. If both bits are set, flag 4 wins. Example: 37 centred on 140
		// has width 24 and starts at 128, so the prefix is at 128, '3' at 136 and '7' at 144.
		numberValue = value;
		if (4 == (flags & 4))
			this.drawX = originX;
		else if (1 == (flags & 1)) {
			if (value > 99)
				this.drawX = 32;
			else if (value > 9)
				this.drawX = 24;
			else
				this.drawX = 16;
			this.drawX = originX - (this.drawX >> 1);
		}
		GameCanvas.graphics.drawImage(game.uiSheet2.getPalettedImage(73, (byte) -1, palette), this.drawX, y, 0);
		this.drawX += 8;
		// numberValue keeps the original value for the digit-count tests, while value is reduced
		// with % after each digit. palette goes unchanged to getPalettedImage for both the prefix
		// and the digit strip.
		if (numberValue > 99) {
			GraphicsUtil.drawRegion(game.uiSheet2.getPalettedImage(71, (byte) -1, palette), this.drawX, y, value / 100 * 8, 0, 8, 10, 0);
			value %= 100;
			this.drawX += 8;
		}
		if (numberValue > 9) {
			GraphicsUtil.drawRegion(game.uiSheet2.getPalettedImage(71, (byte) -1, palette), this.drawX, y, value / 10 * 8, 0, 8, 10, 0);

			value %= 10;

			this.drawX += 8;

		}
		GraphicsUtil.drawRegion(game.uiSheet2.getPalettedImage(71, (byte) -1, palette), this.drawX, y, value * 8, 0, 8, 10, 0);
	}

	/**
	 * 绘制数字（根据 flags 调整对齐方式）
	 *
	 * @param value   数值
	 * @param originX x 坐标
	 * @param y       y 坐标
	 * @param flags   对齐标志（4=从 x 起绘制，1=以 x 居中）
	 */
	public void drawNumber(int value, int originX, int y, int flags) {
		// Large 20 x 20 digits placed 18 px apart, so neighbours overlap by 2 px; the centred
		// widths 18, 36 and 54 match that spacing. Example: 125 centred on 147 starts at 120 and
		// draws 1, 2 and 5 at 120, 138 and 156. At most three places are drawn.
		numberValue = value;
		if (4 == (flags & 4))
			this.drawX = originX;
		else if (1 == (flags & 1)) {
			if (value > 99)
				this.drawX = 54;
			else if (value > 9)
				this.drawX = 36;
			else
				this.drawX = 18;
			this.drawX = originX - (this.drawX >> 1);
		}
		if (numberValue > 99) {
			GraphicsUtil.drawRegion(game.uiSheet2.getImage(72), this.drawX, y, value / 100 * 20, 0, 20, 20, 0);
			value %= 100;
			this.drawX += 18;
		}
		if (numberValue > 9) {
			GraphicsUtil.drawRegion(game.uiSheet2.getImage(72), this.drawX, y, value / 10 * 20, 0, 20, 20, 0);
			value %= 10;
			this.drawX += 18;
		}
		GraphicsUtil.drawRegion(game.uiSheet2.getImage(72), this.drawX, y, value * 20, 0, 20, 20, 0);
	}

	/**
	 * 绘制重试菜单（"重新本关游戏"/"返回主菜单"）
	 */
	public void drawRetryMenu() {
		// In endless mode the challenge page replaces this menu for the same frame; both pages
		// share selectedIndex and animStep.
		if (game.endlessMode) {
			drawRetryPage();
			return;
		}
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
		for (int idx = 0; idx < animStep; idx++) {

			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 50, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 121, 56 + (5 - animStep + idx) * 20, 2);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 50, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 121, 240 - (5 - animStep + idx) * 20, 2);

		}
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 37, 40 + (5 - animStep) * 20, 27,
				false);
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 37, 260 - (5 - animStep) * 20, 27,
				false);
		if (animStep < 5) {
			animStep++;
		} else {
			GameCanvas.graphics.drawImage(game.uiSheet4.getImage(7), 60, 89, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(37), 120, 59, Graphics.TOP | Graphics.HCENTER);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "重新本关游戏", 83, 219, 0, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回主菜单", 90, 240, 0, 16777215, 0);
			// The cursor steps 21 px per row, lining up with the two labels at y 219 and 240.
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 58, 220 + selectedIndex * 21, 0);
		}
	}

	/**
	 * 绘制挑战模式结束页（"重新进行挑战"/"返回主菜单"）
	 */
	public void drawRetryPage() {
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
		for (int idx = 0; idx < animStep; idx++) {
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 50, 56 + (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 121, 56 + (5 - animStep + idx) * 20, 2);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(17), 50, 240 - (5 - animStep + idx) * 20, 0);
			GameCanvas.drawImage(game.uiSheet2.sheet, 121, 240 - (5 - animStep + idx) * 20, 2);
		}
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 37, 40 + (5 - animStep) * 20, 27,
				false);
		drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 37, 260 - (5 - animStep) * 20, 27,
				false);
		if (animStep < 5) {
			animStep++;
		} else {
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(78), 92, 66, 0);
			GameCanvas.graphics.drawImage(game.uiSheet2.getImage(79), 60, 118, 0);
			// The extra image appears only when the wave reached beats
			// BattleScreen.savedEndlessWave.
			if (game.endlessWave > BattleScreen.savedEndlessWave)
				GameCanvas.graphics.drawImage(game.uiSheet2.getImage(80), 62, 166, 0);
			// The wave number uses 13 x 16 cells from image 77. Waves of 10 and up draw two digits
			// at x 110 and 123; lower waves draw one digit at x 120. For example, wave 27 reads
			// cells 2 and 7.
			if (game.endlessWave > 9) {
				GraphicsUtil.drawRegion(game.uiSheet1.getImage(77), 110, 122, 13 * (game.endlessWave / 10), 0, 13, 16, 0);

				GraphicsUtil.drawRegion(game.uiSheet1.getImage(77), 123, 122, 13 * (game.endlessWave % 10), 0, 13, 16, 0);

			} else {
				GraphicsUtil.drawRegion(game.uiSheet1.getImage(77), 120, 122, 13 * game.endlessWave, 0, 13, 16, 0);

			}
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "重新进行挑战", 88, 219, 0, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回主菜单", 95, 240, 0, 16777215, 0);
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 63, 220 + selectedIndex * 21, 0);
		}
	}

	/**
	 * 绘制底部软键标签栏
	 *
	 * @param leftLabel 左软键文字
	 * @param rightLabel 右软键文字
	 */
	public void drawSoftKeys(String leftLabel, String rightLabel) {
		// Soft-key bar: the bottom strip at y 305, with labels at the left (x 5) and right (x 212)
		// positions shared by the camp pages.
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		// 左软键
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, leftLabel, 5, 308, 0, 16777215, 0);
		// 右软键
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, rightLabel, 212, 308, 0, 16777215, 0);

	}

	/**
	 * Option popup sized from TextData.count. textBottom = (count + 1) * 30 sizes the owner's
	 * panel, and the rows are centred in 320 px. With 3 options textBottom is 120, so the rows sit
	 * at y 130, 160 and 190. Row r takes its text index from bits 4r..4r+3 of game.menuCodes, so
	 * 0x213 gives 3, 1 and 2; the row at selectedIndex is drawn red.
	 */
	public void drawOptionList() {
		int textBottom = (TextData.count + 1) * 30;

		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);

		game.owner.drawOptionPanel(166, textBottom + 30);

		// The owner's panel is drawn from the first frame, but the labels and soft keys wait until
		// animStep reaches 5.
		if (animStep < 5) {

			animStep++;

		} else {

			drawSoftKeys("确定", "返回");
			// 每 4 位存放一个选项的文字序号
			for (int row = 0; row < TextData.count; row++) {
				if (row == selectedIndex) {

					// Shift binds looser than minus, so the vertical offset is (320 - textBottom)
					// / 2.
					GraphicsUtil.drawBorderedString(GameCanvas.graphics, TextData.options[game.menuCodes >> (row << 2) & 0xf], 120, (320 - textBottom >> 1) + 30 + 30 * row, Graphics.TOP | Graphics.HCENTER, 16711680, 0);

				} else {

					GraphicsUtil.drawBorderedString(GameCanvas.graphics, TextData.options[game.menuCodes >> (row << 2) & 0xf], 120, (320 - textBottom >> 1) + 30 + 30 * row, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
				}
			}
		}

	}

	/**
	 * 绘制主菜单（"武将一览""宝物商店""宝物仓库""全军出阵"）
	 */
	public void drawMainMenu() {
		// Page chrome shared with the other full-screen pages: background image 0, a brown title
		// bar, a 79 x 17 title cut from image 78 and the soft-key bar. Each page takes its title
		// from a different 17 px row of image 78: 0 here, 17 volume, 34 hero list, 51 hero info,
		// 68 intro, 85 map, 102 shop, 119 warehouse, 136 plain page, 153 help.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		// 顶部标题背景
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		// 标题文字图片（sheet1 索引 78）
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 0, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1
				.getImage(4), 0, 0, 56, 2);
		// 底部提示条
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		// "确定"（左）
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "确定", 5, 308, 0, 16777215, 0);
		// "返回"（右）
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);

		// 绘制四个菜单项
		for (int row = 0; row < 4; row++) {
			// The selected row shifts 5 px left (border at 50, label centred at 115) and gets the
			// marker image at x 21; the other rows sit at 55 and 120. Rows are 33 px apart,
			// starting at y 90.
			if (row == menuIndex) {
				drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 50, 90 + row * 33, 20, false);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, menuLabels[row], 115, 92 + row * 33, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(7), 21, 90 + row * 33, 0);

			} else {

				drawHorizontalBorder(game.uiSheet1.getImage(5), game.uiSheet1.getImage(6), 55, 90 + row * 33, 20, false);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, menuLabels[row], 120, 92 + row * 33, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

			}
		}

	}

	/**
	 * 宝物商店界面，显示持有元宝与可购列表
	 */
	public void drawBuyScreen() {
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 102, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1
				.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		// "购买"
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "购买", 5, 308, 0, 16777215, 0);
		// "返回"
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);

		GameCanvas.graphics.setColor(16776184);
		GameCanvas.graphics.fillRect(5, 201, 231, 81);
		GameCanvas.graphics.setClip(5, 201, 231, 81);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(57), 5, 203, 0);
		GameCanvas.graphics.setClip(0, 0, 240, 320);

		drawFrame(game.uiSheet1.getImage(42), game.uiSheet1.getImage(43), 5, 201, 41, 11);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(74), 157, 188, 0);
		// The ingot count switches to the insufficient digit strip when the item under the cursor
		// costs more than BattleScreen.ingots.
		if (BattleScreen.ingots - BattleTables.itemPrices[cursorIndex] < 0) {

			drawCounter(BattleScreen.ingots, 213, 190, true);

		} else {

			drawCounter(BattleScreen.ingots, 213, 190, false);

		}
		drawItemGrid();

		// The price is drawn only while the cursor is on one of items 0 to 34.
		if (cursorIndex < 35) {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(74), 162, 264, 0);
			drawCounter(BattleTables.itemPrices[cursorIndex], 213, 266, false);

		}
	}

	/**
	 * 宝物仓库界面，与商店界面结构相似
	 */
	public void drawEquipScreen() {
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 119, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1
				.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);

		GameCanvas.graphics.setColor(16776184);
		GameCanvas.graphics.fillRect(5, 201, 231, 81);
		GameCanvas.graphics.setClip(5, 201, 231, 81);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(57), 5, 203, 0);
		GameCanvas.graphics.setClip(0, 0, 240, 320);

		drawFrame(game.uiSheet1.getImage(42), game.uiSheet1.getImage(43), 5, 201, 41, 11);
		// The warehouse uses the owned-items grid, while the shop grid shows every item.
		drawInventoryGrid();
		// The unequip hint shows only when the warehouse was entered from state 11, and blinks on
		// 4 of 8 frames. Its two parts are centred as one string: the whole text is measured, and
		// the second part is offset by the width of 0键.
		if (game.previousState == 11) {
			if (blinkTimer < 4) {
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "0键", 240 - BattleScreen.fontRenderer.textWidth("0键卸下当前装备") >> 1, 290, 0, 16711680, 0);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "卸下当前装备", (240 - BattleScreen.fontRenderer.textWidth("0键卸下当前装备") >> 1) + BattleScreen.fontRenderer.textWidth("0键"), 290, 0, 16777215, 0);

			}
			blinkTimer++;
			blinkTimer &= 7;

		}
	}

	/**
	 * 绘制宝物网格（5×3），支持滚动
	 */
	public void drawItemGrid() {
		// Three visible rows of five. Item id = (row + scrollRow)·5 + col. The icon sheet holds
		// 8 per row at 24 px, so id 13 reads source (120, 24).
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 5; col++) {
				// Per cell: in the shop (state 4), owned items use the effect image from uiSheet3
				// with overlay 42. In the warehouse (state 17), unowned items show the empty slot.
				// Otherwise the plain icon is drawn, plus overlay 76 on equipped items in the
				// warehouse. A shop item that is not owned and costs more than the ingots also
				// gets overlay 76.
				if (game.state == 4 && game.itemOwned[(row + scrollRow) * 5 + col]) {
					/* 商店中已拥有的宝物 */
					GraphicsUtil.drawRegion(game.uiSheet3.getEffectImage(41, (byte) 100), 34 + col * 37, 76 + row * 33, (col + (row + scrollRow) * 5) % 8 * 24, (col + (row + scrollRow) * 5) / 8 * 24, 24, 24, 0);
					GameCanvas.graphics.drawImage(game.uiSheet3.getImage(42), 34 + col * 37, 76 + row * 33, 0);

				} else if (game.state == 17 && !game.itemOwned[(row + scrollRow) * 5 + col]) {
					/* 仓库中未获得的宝物显示空格 */
					GameCanvas.graphics.drawImage(game.uiSheet3.getImage(0), 34 + col * 37, 76 + row * 33, 0);
				} else {
					GraphicsUtil.drawRegion(game.uiSheet3.getImage(41), 34 + col * 37, 76 + row * 33, (col + (row + scrollRow) * 5) % 8 * 24, (col + (row + scrollRow) * 5) / 8 * 24, 24, 24, 0);
					if (game.state == 17 && game.itemEquipped[(row + scrollRow) * 5 + col])
						GameCanvas.graphics.drawImage(game.uiSheet1.getImage(76), 34 + col * 37, 76 + row * 33, 0);

				}
				if (game.state == 4 && !game.itemOwned[(row + scrollRow) * 5 + col] && BattleScreen.ingots - BattleTables.itemPrices[(row + scrollRow) * 5 + col] < 0)
					// 元宝不足时叠加标记
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(76), 34 + col * 37, 76 + row * 33, 0);
			}
		}
		// cursor
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), cursorIndex % 5 * 37 + 34 - 18, (cursorIndex / 5 - scrollRow) * 33 + 76 + 2, 0);
		// The cursor sits 18 px left of its cell and 2 px below it: cursorIndex 13 with scrollRow
		// 1 is column 3 of visible row 1, so x 127 and y 111. The name and description are
		// reloaded only when cursorIndex differs from displayedId or pageTitle is null, so the
		// text is not re-wrapped every frame.
		if (displayedId != cursorIndex || pageTitle == null) {
			displayedId = cursorIndex;

			String raw = game.itemNameText.getLine(displayedId);
			// The line must contain a full-width colon: the title is the text before the first one
			// and the description is the rest. Without a colon, indexOf returns -1 and
			// substring(0, -1) throws StringIndexOutOfBoundsException.
			int sepIdx = raw.indexOf("：");
			pageTitle = raw.substring(0, sepIdx);
			String descRaw = raw.substring(sepIdx + 1);
			// update description text box
			if (textBox == null)
				textBox = new TextBox();
			textBox.setText(descRaw);
			textBox.setArea(200, 80);
			textBox.setAlign(Graphics.HCENTER | Graphics.VCENTER);

		}
		// While game.scriptPending is set, no title or description is drawn. In the warehouse an
		// unowned item shows 未获得 in place of both.
		if (!game.scriptPending) {
			GameCanvas.graphics.setColor(0);
			if (game.state == 17 && !game.itemOwned[cursorIndex])
				// 未持有显示提示
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "未获得", 120, 32, Graphics.TOP | Graphics.HCENTER);
			else {
				// 显示名称及描述
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, pageTitle, 120, 32, Graphics.TOP | Graphics.HCENTER);
				textBox.draw(20, 210, null, 0, 0);
			}
		}
		// Scroll arrows: the up arrow shows once scrollRow is above 0 and moves 2 px up while the
		// 2 key (50) or -1 is held. The down arrow moves 2 px down for the 8 key (56) or -2.
		if (scrollRow > 0) {
			drawX = 0;
			if (GameCanvas.pressedKey == -1 || GameCanvas.pressedKey == 50)
				drawX = 2;
			GameCanvas.drawImage(game.uiSheet1.getImage(39), 107, 50 - drawX, 5);
		}
		// The down arrow shows while scrollRow is below 3, or below 5 in state 17.
		if (scrollRow < 3 || (game.state == 17 && scrollRow < 5)) {
			drawX = 0;
			if (GameCanvas.pressedKey == -2 || GameCanvas.pressedKey == 56)
				drawX = 2;
			GameCanvas.drawImage(game.uiSheet1.getImage(39), 107, 177 + drawX, 7);

		}
	}

	/**
	 * 绘制持有宝物网格（仓库界面用）
	 *
	 * 与 drawItemGrid 类似，但按持有列表排列
	 */
	public void drawInventoryGrid() {
		// The warehouse grid lists owned items compactly: slot s = (row + scrollRow) * 5 + col
		// shows unlockedIds[s], and slots at or past unlockedCount show the empty image. Icons
		// come from the same sheet as drawItemGrid, 8 per row at 24 px.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 5; col++) {
				if ((row + scrollRow) * 5 + col > game.unlockedCount - 1)
					GameCanvas.graphics.drawImage(game.uiSheet3.getImage(0), 34 + col * 37, 76 + row * 33, 0);
				else {
					GraphicsUtil.drawRegion(game.uiSheet3.getImage(41), 34 + col * 37, 76 + row * 33, game.unlockedIds[col + (row + scrollRow) * 5] % 8 * 24, game.unlockedIds[col + (row + scrollRow) * 5] / 8 * 24, 24, 24, 0);
					if (game.itemEquipped[game.unlockedIds[(row + scrollRow) * 5 + col]])
						GameCanvas.graphics.drawImage(game.uiSheet1.getImage(76), 34 + col * 37, 76 + row * 33, 0);
				}
			}
		}
		// cursor
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), cursorIndex % 5 * 37 + 34 - 18, (cursorIndex / 5 - scrollRow) * 33 + 76 + 2, 0);
		// The cursor may rest on an empty slot. Text is reloaded and drawn only while cursorIndex
		// < unlockedCount, so an empty slot shows no title.
		if (cursorIndex < game.unlockedCount) {

			if (displayedId != game.unlockedIds[cursorIndex] || pageTitle == null) {
				displayedId = game.unlockedIds[cursorIndex];

				String raw = game.itemNameText.getLine(displayedId);
				int sepIdx = raw.indexOf("：");
				pageTitle = raw.substring(0, sepIdx);
				String descRaw = raw.substring(sepIdx + 1);
				// update description text box
				if (textBox == null)
					textBox = new TextBox();
				textBox.setText(descRaw);
				textBox.setArea(200, 80);
				textBox.setAlign(Graphics.HCENTER | Graphics.VCENTER);

			}
		}
		if (!game.scriptPending) {
			GameCanvas.graphics.setColor(0);
			if (cursorIndex < game.unlockedCount) {
				// 显示名称及描述
				BattleScreen.fontRenderer.drawText(GameCanvas.graphics, pageTitle, 120, 32, Graphics.TOP | Graphics.HCENTER);
				textBox.draw(20, 210, null, 0, 0);

			}
		}
		if (scrollRow > 0) {
			drawX = 0;
			if (GameCanvas.pressedKey == -1 || GameCanvas.pressedKey == 50)
				drawX = 2;
			GameCanvas.drawImage(game.uiSheet1.getImage(39), 107, 50 - drawX, 5);
		}
		// The down arrow shows while scrollRow is below 5, regardless of state.
		if (scrollRow < 5) {
			drawX = 0;
			if (GameCanvas.pressedKey == -2 || GameCanvas.pressedKey == 56)
				drawX = 2;
			GameCanvas.drawImage(game.uiSheet1.getImage(39), 107, 177 + drawX, 7);

		}
	}

	/**
	 * 绘制带底板的空白说明页
	 */
	public void drawPlainPage() {
		// Bare page: the standard chrome with title row 136 and a translucent panel at (10, 23),
		// with no content of its own.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 136, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1
				.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		GraphicsUtil.fillAlphaRect(10, 23, 221, 282, 16045724, 33);
	}

	/**
	 * 绘制关卡地图页
	 */
	public void drawStageMap() {
		// Stage map. StageData.mapX and mapY hold one point per stage index. The latest stage
		// (maxStage - 1) gets marker 72 while maxStage is below 31, and each earlier stage gets
		// marker 70.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(73), 0, 22, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 85, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "确定", 5, 308, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		if (BattleScreen.maxStage < 31) {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(72), StageData.mapX[BattleScreen.maxStage - 1],
					StageData.mapY[BattleScreen.maxStage - 1], 0);
		}
		// 已开放的关卡点，完美通关的关卡加闪动标记
		for (int idx = 0; idx < BattleScreen.maxStage - 1; idx++) {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(70), StageData.mapX[idx], StageData.mapY[idx], 0);
			// Perfectly cleared stages get a three-frame flag driven by blinkFrame: image 66 for 0
			// to 1, 67 for 2 to 3 and 68 for 4 to 7.
			if (game.stageCleared[idx]) {
				if (blinkFrame < 2) {
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(66), StageData.mapX[idx] + 5, StageData.mapY[idx] + 5, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (blinkFrame < 4) {
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(67), StageData.mapX[idx] + 5, StageData.mapY[idx] + 5, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(68), StageData.mapX[idx] + 5, StageData.mapY[idx] + 5, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
		int markerOffset = 0;
		// In the second half of the blink cycle (4 to 7) the selected stage gets a highlight, 71
		// on the latest stage and 69 on earlier ones, and the pointer drawn later rises 2 px
		// through markerOffset.
		if (blinkFrame > 3) {
			markerOffset = 2;
			if (this.selectedIndex == BattleScreen.maxStage - 1) {
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(71), StageData.mapX[this.selectedIndex], StageData.mapY[this.selectedIndex], 0);
			} else if (this.selectedIndex < BattleScreen.maxStage - 1) {
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(69), StageData.mapX[this.selectedIndex], StageData.mapY[this.selectedIndex], 0);
			}
		}
		// The clouds move left at fixed speeds per counter. The counters are incremented before
		// drawing and masked after, so blinkTimer takes 1 to 32 and frameCounter 1 to 16 in the x
		// formulas. For example, the speed-13 cloud runs from x 227 to -176 before jumping back.
		// blinkFrame wraps at 8.
		blinkTimer++;
		frameCounter++;
		blinkFrame++;
		// 横向移动的装饰图
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(64), 240 - 13 * blinkTimer, 83, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(65), 240 - 10 * blinkTimer, 121, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(64), 240 - 19 * frameCounter, 152, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(65), 240 - 20 * frameCounter, 163, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(65), 240 - 22 * frameCounter, 55, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(64), 240 - 11 * blinkTimer, 212, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(65), 240 - 17 * frameCounter, 263, 0);
		blinkTimer &= 0x1f;
		frameCounter &= 0xf;
		blinkFrame &= 7;
		// The pointer is hidden during the stage-1 tutorial once the script passes step 20 with
		// dialog text loaded. The dialog at the end of the method is drawn last, so it sits on top
		// of the map.
		if (BattleScreen.maxStage != 2 || game.stage != 1 || game.scriptStep <= 20 || game.dialogText == null) {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(61), StageData.mapX[this.selectedIndex] - 3, StageData.mapY[this.selectedIndex] - 25 + markerOffset, 0);
		}
		// The side arrows and their 4 and 6 labels move 3 px outward while blinkFrame is 3 to 7.
		if (blinkFrame < 3) {
			drawX = 0;
		} else {
			drawX = 3;
		}
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(39), 20 - drawX, 250, 0);
		GameCanvas.drawImage(game.uiSheet1.getImage(39), 197 + drawX, 250, 2);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "4", 27 - drawX, 256, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "6", 205 + drawX, 256, 0, 16777215, 0);
		// 关卡名称卷轴展开动画
		if (counter < 4) {
			// Scroll unroll: counter values 0 to 3 draw an ever wider scroll, one step per frame.
			// After that the full scroll and the stage title appear, numbered selectedIndex + 1.
			// Resetting counter to 0 replays the unroll.
			switch (counter) {
			case 0:
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(62), 105, 243, 0);
				GameCanvas.drawImage(game.uiSheet1.sheet, 112, 243, 2);
				break;
			case 1:
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(63), 108, 251, 0);
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(62), 98, 243, 0);
				GameCanvas.drawImage(game.uiSheet1.sheet, 122, 243, 2);
				break;
			case 2:
				for (int idx = 0; idx < 4; idx++) {
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(63), 94 + 15 * idx - 5, 251, 0);
				}
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(62), 87, 243, 0);
				GameCanvas.drawImage(game.uiSheet1.sheet, 143, 243, 2);
				break;
			case 3:
				for (int idx = 0; idx < 8; idx++) {
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(63), 62 + 15 * idx - 5, 251, 0);
				}
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(62), 57, 243, 0);
				GameCanvas.drawImage(game.uiSheet1.sheet, 172, 243, 2);
				break;
			default:
				break;
			}
			counter++;
		} else {
			for (int idx = 0; idx < 8; idx++) {
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(63), 62 + 15 * idx - 5, 251, 0);
			}
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(62), 57, 243, 0);
			GameCanvas.drawImage(game.uiSheet1.sheet, 172, 243, 2);
			GameCanvas.graphics.setColor(0);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics,
					(this.selectedIndex + 1) + "·" + StageData.stageTitles[this.selectedIndex],
					120, 258, Graphics.TOP | Graphics.HCENTER);
		}
		if (BattleScreen.maxStage == 2 && game.stage == 1 && game.scriptStep > 20 && game.dialogText != null) {
			game.showDialog(game.scriptStep);
		}
	}

	/**
	 * 绘制武将经验条
	 */
	public void drawExpBar() {
		// Experience readout: expReward over level * 1000, with the upper figure moved 6 px right
		// once it reaches five digits. The region at source x 60 is the eleventh 6 px cell of the
		// digit strip, after the ten digits.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(81), 153, 43, 0);
		drawDigits(game.heroes[infoIndex].expReward, 190, 37);
		if (game.heroes[infoIndex].level * 1000 < 10000) {
			drawDigits(game.heroes[infoIndex].level * 1000, 219, 37);
		} else {
			drawDigits(game.heroes[infoIndex].level * 1000, 225, 37);
		}
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(36), 190, 37, 60, 0, 6, 7, 0);
		// The bar fill is the experience within the current level band, scaled to 48 px: level 3
		// with 2500 exp gives (2500 - 2000) * 48 / 1000 = 24 px. The clip limits the 24 tiles,
		// laid 2 px apart, to that width.
		GameCanvas.graphics.setClip(178, 51, (game.heroes[infoIndex].expReward - (game.heroes[infoIndex].level * 1000 - 1000)) * 48 / 1000, 2);
		for (int idx = 0; idx < 24; idx++) {
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(47), 178 + (idx << 1), 51, 0);
		}
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * 绘制武将详细信息界面
	 */
	public void drawGeneralInfo() {
		// At script step 3 of the stage-2 tutorial this page raises scriptPending, which hides the
		// description text below.
		if (BattleScreen.maxStage == 2 && game.stage == 2 && game.scriptStep == 3) {
			game.scriptPending = true;
		}
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 51, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		// The 整备 soft key shows only while the cursor is on an item slot (tabIndex 3 to 5).
		if (tabIndex > 2)
			// "整备"
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "整备", 5, 308, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0); // 显示"返回"
		GameCanvas.graphics.setColor(15840616);
		GameCanvas.graphics.fillRoundRect(9, 34, 221, 84, 5, 5);
		GameCanvas.graphics.fillRoundRect(9, 121, 90, 84, 5, 5);
		GameCanvas.graphics.fillRoundRect(103, 121, 127, 84, 5, 5);
		GameCanvas.graphics.setColor(16776184);
		GameCanvas.graphics.fillRect(5, 210, 231, 81);
		GameCanvas.graphics.setClip(5, 210, 231, 81);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(57), 5, 212, 0);
		GameCanvas.graphics.setClip(0, 0, 240, 320);

		drawFrame(game.uiSheet1.getImage(42), game.uiSheet1.getImage(43), 5, 210, 41, 11);
		// The portrait uses drawGeneralSlot's placement for a card at (17, 37): box at (22, 42)
		// and sprite anchor at (45, 87).
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(31), 22, 42, 0);
		GameCanvas.graphics.setClip(22, 42, 48, 48);
		Enemy.sprite.selectGroup(game.heroes[infoIndex].spriteId);
		Enemy.sprite.drawCurrent(45 - (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX()), 87 - Enemy.sprite.getCurrentOriginY(), 0);

		GameCanvas.graphics.setClip(0, 0, 240, 320);
		drawFrame(game.uiSheet1.getImage(29), game.uiSheet1.getImage(30), 17, 37, 10, 9);
		drawSmallNumber(game.heroes[infoIndex].level, 44, 42);
		GameCanvas.graphics.setColor(16246944);
		GameCanvas.graphics.fillRect(84, 37, 55, 18);
		GameCanvas.graphics.fillRect(25, 122, 55, 18);
		GameCanvas.graphics.fillRect(136, 122, 55, 18);
		drawFrameWithCorners(game.uiSheet1.getImage(32), game.uiSheet1
				.getImage(34), game.uiSheet1.getImage(33), 84, 37, 21, 3);
		drawFrameWithCorners(game.uiSheet1.getImage(32), game.uiSheet1
				.getImage(34), game.uiSheet1.getImage(33), 25, 122, 21, 3);
		drawFrameWithCorners(game.uiSheet1.getImage(32), game.uiSheet1
				.getImage(34), game.uiSheet1.getImage(33), 136, 122, 21, 3);
		GameCanvas.graphics.setColor(7085832);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, game.heroes[infoIndex].name, 112, 41, Graphics.TOP
				| Graphics.HCENTER);
		/* 标签 */
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "技能", 53, 126, Graphics.TOP | Graphics.HCENTER);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "宝物", 164, 126, Graphics.TOP | Graphics.HCENTER);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "武力", 152, 57, 0);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "攻速", 152, 72, 0);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "视野", 152, 87, 0);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "群伤", 152, 102, 0);
		// Same tier table as drawPromotion, but only the current title is kept.
		switch (game.heroes[infoIndex].kind) {
		case 0:
			nameLabel = BattleTables.unitNames[11];
			break;
		case 1:
			if (game.heroes[infoIndex].level > 29) {
				nameLabel = BattleTables.unitNames[26];
				break;
			}
			if (game.heroes[infoIndex].level > 14) {
				nameLabel = BattleTables.unitNames[1];
				break;
			}
			nameLabel = BattleTables.unitNames[3];
			break;
		case 2:
			if (game.heroes[infoIndex].level > 29) {
				nameLabel = BattleTables.unitNames[8];
				break;
			}
			if (game.heroes[infoIndex].level > 14) {
				nameLabel = BattleTables.unitNames[31];
				break;
			}
			nameLabel = BattleTables.unitNames[17];
			break;
		case 3:
			if (game.heroes[infoIndex].level > 29) {
				nameLabel = BattleTables.unitNames[9];
				break;
			}
			if (game.heroes[infoIndex].level > 14) {
				nameLabel = BattleTables.unitNames[15];
				break;
			}
			nameLabel = BattleTables.unitNames[5];
			break;
		case 4:
			if (game.heroes[infoIndex].level > 29) {
				nameLabel = BattleTables.unitNames[16];
				break;
			}
			if (game.heroes[infoIndex].level > 14) {
				nameLabel = BattleTables.unitNames[4];
				break;
			}
			nameLabel = BattleTables.unitNames[19];
			break;
		case 5:
			if (game.heroes[infoIndex].level > 29) {
				nameLabel = BattleTables.unitNames[10];
				break;
			}
			if (game.heroes[infoIndex].level > 14) {
				nameLabel = BattleTables.unitNames[30];
				break;
			}
			nameLabel = BattleTables.unitNames[14];
			break;
		case 6:
			nameLabel = "舞娘";
			break;
		case 7:
			nameLabel = BattleTables.unitNames[25];
			break;
		default:
			break;
		}

		/* 武力加成：出阵中取单位数值，否则按装备计算 */
		if (game.heroes[infoIndex].deployed) {
			// Deployed heroes read the bonus from their live unit, where the last matching unit
			// wins; other heroes get it from game.attackBonus. The same pattern follows for
			// defBonus and rangeBonus.
			for (int idx = 0; idx < game.unitCount; idx++) {
				if (game.units[idx].heroId == infoIndex) {
					drawX = game.units[idx].atkBonus;
				}
			}
		} else
			drawX = game.attackBonus(infoIndex);
		// Title layout by length: four characters print the fixed two-line pair 近卫 and 连弩, three
		// characters right-align at 146, and other lengths at 144.
		if (nameLabel.length() == 4) {
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "近卫", 144, 56, Graphics.TOP | Graphics.RIGHT);
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "连弩", 144, 68, Graphics.TOP | Graphics.RIGHT);
		} else if (nameLabel.length() == 3) {
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, nameLabel, 146, 62, Graphics.TOP | Graphics.RIGHT);
		} else {
			BattleScreen.fontRenderer.drawText(GameCanvas.graphics, nameLabel, 144, 62, Graphics.TOP | Graphics.RIGHT);
		}

		// 武力 = 基础值 + 加成
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString(game.heroes[infoIndex].maxHp + drawX), 218, 57, Graphics.TOP | Graphics.RIGHT);
		// 攻速 = 基础值 + 加成
		if (game.heroes[infoIndex].deployed) {
			for (int idx = 0; idx < game.unitCount; idx++) {
				if (game.units[idx].heroId == infoIndex) {
					drawX = game.units[idx].defBonus;
				}
			}
		} else
			drawX = game.defenseBonus(infoIndex);
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString(game.heroes[infoIndex].defense + drawX), 218, 72, Graphics.TOP | Graphics.RIGHT);
		// 视野 = (基础值 + 加成) * 24，出阵中同时画出激励等级
		if (game.heroes[infoIndex].deployed) {
			for (int idx = 0; idx < game.unitCount; idx++) {
				if (game.units[idx].heroId == infoIndex) {
					drawX = game.units[idx].rangeBonus;

					// Boost stars for deployed heroes: level 1 draws one star at 112, level 2
					// draws two (122 and 112), and level 3 falls through to draw three (132, 122
					// and 112). Level 0 and other values continue the loop and draw none.
					switch (game.units[idx].boostLevel) {
					case 1:
						break;
					case 3:
						GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 132, 101, 0);
					case 2:
						GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 122, 101, 0);
						break;
					default:
						continue;
					}
					GameCanvas.graphics.drawImage(game.uiSheet1.getImage(82), 112, 101, 0);
				}
			}
		} else
			drawX = game.rangeBonus(infoIndex);
		// The range row shows (range + bonus) * 24; for example, range 3 with bonus 1 prints 96.
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString((game.heroes[infoIndex].range + drawX) * 24), 218, 87, Graphics.TOP | Graphics.RIGHT);
		// 群伤
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString(game.heroes[infoIndex].areaDamage), 218, 102, Graphics.TOP | Graphics.RIGHT);
		// 等级
		BattleScreen.fontRenderer.drawText(GameCanvas.graphics, Integer.toString(game.heroes[infoIndex].level), 123, 80, 0);
		// 标签
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "职业", 84, 61, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "等级", 84, 79, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "激励", 84, 98, 0, 16777215, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(35), 23, 100, 0);
		drawExpBar();
		drawDigits(game.heroes[infoIndex].cost, 69, 103); // 显示激励值

		// 显示三个宝物格
		if (game.heroes[infoIndex].skillA == -1)
			GameCanvas.graphics.drawImage(game.uiSheet3.getImage(0), 118, 159, 0);
		else
			GraphicsUtil.drawRegion(game.uiSheet3.getImage(41), 118, 159, game.heroes[infoIndex].skillA % 8 * 24, game.heroes[infoIndex].skillA / 8 * 24, 24, 24, 0);
		// Item slots A, B and C sit at x 118, 154 and 190. -1 shows the blank slot image; any
		// other id draws the icon at column id % 8 and row id / 8 of the 24 px sheet.
		if (game.heroes[infoIndex].skillB == -1)
			GameCanvas.graphics.drawImage(game.uiSheet3.getImage(0), 154, 159, 0);
		else
			GraphicsUtil.drawRegion(game.uiSheet3.getImage(41), 154, 159, game.heroes[infoIndex].skillB % 8 * 24, game.heroes[infoIndex].skillB / 8 * 24, 24, 24, 0);
		if (game.heroes[infoIndex].skillC == -1)
			GameCanvas.graphics.drawImage(game.uiSheet3.getImage(0), 190, 159, 0);
		else
			GraphicsUtil.drawRegion(game.uiSheet3.getImage(41), 190, 159, game.heroes[infoIndex].skillC % 8 * 24, game.heroes[infoIndex].skillC / 8 * 24, 24, 24, 0);
		if (game.heroes[infoIndex].skillIds != null) {
			// Skill names are looked up at skill id minus 3; learned skills print white and locked
			// ones red.
			for (int idx = 0; idx < game.heroes[infoIndex].skillIds.length; idx++) {
				if (game.hasSkill(infoIndex, game.heroes[infoIndex].skillIds[idx]))
					GraphicsUtil.drawBorderedString(GameCanvas.graphics, game.skillNames[game.heroes[infoIndex].skillIds[idx] - 3], 37, 145 + 18 * idx, 0, 16777215, 0);
				else
					GraphicsUtil.drawBorderedString(GameCanvas.graphics, game.skillNames[game.heroes[infoIndex].skillIds[idx] - 3], 37, 145 + 18 * idx, 0, 16711680, 0);
			}
			// descBox is rebuilt only when the focused tab's id differs from lastIconId or the box
			// does not exist yet. Skill tabs store skill id minus 3 in lastIconId; item tabs store
			// the item id, and -1 gives an empty text.
			if ((tabIndex < 3 && lastIconId != game.heroes[infoIndex].skillIds[tabIndex] - 3
					|| tabIndex == 5 && lastIconId != game.heroes[infoIndex].skillC) || tabIndex == 4
					&& lastIconId != game.heroes[infoIndex].skillB || tabIndex == 3
					&& lastIconId != game.heroes[infoIndex].skillA || descBox == null) {
				if (descBox == null)
					descBox = new TextBox();
				if (tabIndex < 3) {
					lastIconId = game.heroes[infoIndex].skillIds[tabIndex] - 3;
					descBox.setText(game.skillDescs[game.heroes[infoIndex].skillIds[tabIndex] - 3]);
				} else {
					if (tabIndex == 3) {
						lastIconId = game.heroes[infoIndex].skillA;
					} else if (tabIndex == 4) {
						lastIconId = game.heroes[infoIndex].skillB;
					} else if (tabIndex == 5) {
						lastIconId = game.heroes[infoIndex].skillC;
					}
					if (lastIconId == -1) {
						descBox.setText("");
					} else {
						// An item's description is the text after the first full-width colon of
						// its line. With no colon, indexOf gives -1 and the whole line is used.
						String raw = game.itemNameText.getLine(lastIconId);
						// 取冒号后的说明文字
						String descRaw = raw.substring(raw.indexOf("：") + 1);
						descBox.setText(descRaw);
					}
				}
				descBox.setArea(200, 90);
				descBox.setAlign(Graphics.HCENTER | Graphics.VCENTER);

			}
			if (!game.scriptPending) {
				// lastIconId + 3 turns the cached index back into a skill id. Item tabs always
				// show their text, while a skill not yet learned shows 转职后开放 instead.
				if (game.hasSkill(infoIndex, lastIconId + 3) || tabIndex > 2)
					descBox.draw(20, 220, null, 0, 0);
				else if (tabIndex < 3)
					BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "转职后开放", 20, 220);

			}
			// The cursor sits beside the skill rows (18 px apart from y 145) or above the item
			// slots (36 px apart from x 108).
			if (tabIndex < 3) {
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 15, 145 + 18 * tabIndex, 0);
			} else {
				GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 108 + 36 * (tabIndex - 3), 159, 0);

			}
		}
	}

	/**
	 * 绘制剧情文字页，文字显示完毕后可跳过
	 */
	public void drawStageIntro() {
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 68, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1
				.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.fillAlphaRect(10, 23, 221, 282, 16045724, 33);
		// The intro text is styled and positioned every frame before it is advanced.
		game.introText.setColors(10240553, 16711680);
		game.introText.setPosition(24, 56);
		// advance(268435455) decides the footer. While it returns false, the 按5键 hint blinks on 4
		// of 8 frames; once it returns true, the 跳过 label replaces it.
		if (!game.introText.advance(268435455)) {
			if (blinkTimer < 4) {
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "按5键直接显示", 120, 290, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

			}
			blinkTimer++;

			blinkTimer &= 7;

		} else {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "跳过", 212, 308, 0, 16777215, 0);

		}
		// Key -7, whose 跳过 label sits at the right soft-key position, leaves only after the text
		// is done. The first stage goes to state 1, the stage-2 tutorial goes to state 8 with
		// scriptPending, and other stages set scrollState 3 and go to state 8. Before that point,
		// confirm keys are forwarded to advance to finish the text.
		if (game.introText.advance(268435455) && GameCanvas.lastKey == -7) {
			if (BattleScreen.maxStage == 1)
				game.requestState(1);

			else if (BattleScreen.maxStage == 2 && game.stage == 2) {
				game.requestState(8);
				game.scriptPending = true;
			} else {
				game.scrollState = 3;

				game.requestState(8);
			}
		} else if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53)
			game.introText.advance(GameCanvas.lastKey);
	}

	/**
	 * Help page chrome: the standard header with title row 153, a back label and an empty
	 * translucent panel.
	 */
	public void drawHelpScreenPlain() {
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 153, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		GraphicsUtil.fillAlphaRect(10, 23, 221, 282, 16045724, 33);
	}

	/**
	 * Hero list: nine cards per page on a 3 x 3 grid (x 23 + 68 col, y 30 + 87 row) for ids
	 * counter * 9 + idx. Page 3 stops after 8 cards, so the ids end at 34. For example, idx 5 on
	 * page 1 is hero 14 at (159, 117). In the stage-2 tutorial at step 2 the cursor is forced to
	 * card 1.
	 */
	public void drawHeroList() {
		if (BattleScreen.maxStage == 2 && game.stage == 2 && game.scriptStep == 2) {
			selectedIndex = 1;
		}
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		// 绘制顶部标题背景
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 34, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1.getImage(4), 0, 0, 56, 2);
		// 绘制底部
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		// "返回"（右）
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		// 每页 9 名武将，最后一页只有 8 名
		for (int idx = 0; idx < 9; idx++) {
			if (counter == 3 && idx == 8)
				break;
			drawGeneralCard(idx + counter * 9, 23 + 68 * (idx % 3), 30 + 87 * (idx / 3));
		}
		drawX = 0;
		if (GameCanvas.pressedKey == -3 || GameCanvas.pressedKey == 52)
			drawX = 2;
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(39), 0 - drawX, 137, 0);
		drawX = 0;
		if (GameCanvas.pressedKey == -4 || GameCanvas.pressedKey == 54)
			drawX = 2;
		GameCanvas.drawImage(game.uiSheet1.getImage(39), 217 + drawX, 137, 2);
		// draw cursor
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(38), 21 + selectedIndex % 3 * 68, 30 + 87 * (selectedIndex / 3) + 7, 0);
		if (!game.speechOn && blinkTimer < 4) {

			BattleScreen.drawGradientString("5键", 75, 292, 16777215, 16757172, 16730442, 16711680, 0);

			// The hint offers 收服该武将 for a hero that has been seen but not recruited, and 查看武将信息
			// otherwise. It hides while game.speechOn is set and blinks on 4 of 8 frames.
			if (!game.heroRecruited[selectedIndex + counter * 9] && game.heroSeen[selectedIndex + counter * 9])
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "收服该武将", 98, 292, 0, 16777215, 0);

			else
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "查看武将信息", 98, 292, 0, 16777215, 0);

		}
		blinkTimer++;

		blinkTimer &= 7;

	}

	/**
	 * 绘制音量设置界面
	 */
	public void drawVolumeScreen() {
		// Volume page: three bar segments light up as GameCanvas.volume passes 0, 59 and 99.
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(0), 0, 0, 0);
		GameCanvas.graphics.setColor(156, 66, 41);
		GameCanvas.graphics.fillRect(0, 3, 240, 18);
		GraphicsUtil.drawRegion(game.uiSheet1.getImage(78), 80, 4, 0, 17, 79, 17, 0);
		drawFrame(game.uiSheet1.getImage(3), game.uiSheet1.getImage(4), 0, 0, 56, 2);
		drawHorizontalBorder(game.uiSheet1.getImage(1), game.uiSheet1.getImage(2), 0, 305, 20, false);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(18), 40, 122, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(88), 128, 117, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(89), 147, 112, 0);
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(90), 168, 105, 0);
		if (GameCanvas.volume > 0)
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(91), 130, 119, 0);
		if (GameCanvas.volume > 59)
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(92), 149, 114, 0);
		if (GameCanvas.volume > 99)
			GameCanvas.graphics.drawImage(game.uiSheet1.getImage(93), 170, 107, 0);
		// blinkTimer is borrowed as the arrow nudge: 2 px while 4 or left (or 6 or right) is held.
		// It ends the frame at 0 or 2.
		blinkTimer = 0;
		if (GameCanvas.pressedKey == -3 || GameCanvas.pressedKey == 52) {
			blinkTimer = 2;

		}
		GameCanvas.graphics.drawImage(game.uiSheet1.getImage(39), 99
				- blinkTimer, 119, 0);
		blinkTimer = 0;
		if (GameCanvas.pressedKey == -4 || GameCanvas.pressedKey == 54) {
			blinkTimer = 2;
		}
		GameCanvas.drawImage(game.uiSheet1.getImage(39), 195
				+ blinkTimer, 119, 2);
	}

	/**
	 * After the dialogs, animStep drives a closing sequence. Steps 0 to 19 fade the map
	 * (fadeScreen gets animStep / 2, 0 to 9 of 10), and 20 to 30 are black. Then three
	 * picture-and-text scenes and a centred image each fade in over 20 frames and hold; the scenes
	 * fade out over 20 frames and the image over 50. At 420 the state request is made.
	 */
	public void drawFinale() {
		// finaleDialogs plays dialogs 0..3 over the map first. A confirm key advances only when the
		// dialog is ready; otherwise it sends 53 to dialogBox to finish the text.
		if (finaleDialogs) {
			drawStageMap();
			game.showDialog(menuIndex);
			if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {
				if (game.dialogReady) {
					if (menuIndex < 3)
						menuIndex++;
					else
						finaleDialogs = false;
				} else
					game.dialogBox.advance(53);

			}
		} else {
			if (animStep < 20) {
				drawStageMap();
				game.fadeScreen(0, animStep >> 1, 10);

			} else {
				GameCanvas.graphics.setColor(0);
				GameCanvas.graphics.fillRect(0, 0, 240, 320);

				if (animStep >= 31) {
					// '农民日出而作...'

					if (animStep > 30 && animStep < 50) {
						// Fade-in: the palette argument (animStep - 30) / 2 * 10 climbs from 0 to
						// 90. The text grey level (animStep - 30) * 12 is copied into R, G and B
						// by the factor 65793 (0x010101), so at animStep 40 the colour is
						// 0x787878.
						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(8, (byte) -1, (this.animStep - 30 >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((animStep - 30) * 12 * 65793); // 白色文字淡入
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "农民日出而作，日落而息，丰衣足", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "食。", 30, 250);

					} else if (animStep < 100) {
						GameCanvas.graphics.drawImage(game.uiSheet4.getImage(8), 40, 30, 0);
						GameCanvas.graphics.setColor(16777215);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "农民日出而作，日落而息，丰衣足", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "食。", 30, 250);

						if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {

							// A confirm key during a hold jumps to the hold's last frame, so the
							// increment at the end of the method starts the fade-out next frame;
							// the fades themselves cannot be skipped.
							animStep = 99; // fast forward
						}
					} else if (animStep < 120) {
						// The fade-out mirrors the fade-in, counting down to the end of the
						// window: (120 - animStep) / 2 * 10 for the palette and (120 - animStep) *
						// 12 for the grey level.
						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(8, (byte) -1, (120 - this.animStep >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((120 - animStep) * 12 * 65793);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "农民日出而作，日落而息，丰衣足", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "食。", 30, 250);

					} else if (animStep < 140) {
						// '商人的生意渐入佳境...'

						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(9, (byte) -1, (this.animStep - 120 >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((animStep - 120) * 12 * 65793); // 白色文字淡入
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "商人的生意渐入佳境，市场有序，经", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "济繁荣。", 30, 250);

					} else if (animStep < 190) {
						GameCanvas.graphics.drawImage(game.uiSheet4.getImage(9), 40, 30, 0);
						GameCanvas.graphics.setColor(16777215);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "商人的生意渐入佳境，市场有序，经", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "济繁荣。", 30, 250);

						if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {

							animStep = 189; // fast forward
						}
					} else if (animStep < 210) {
						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(9, (byte) -1, (210 - this.animStep >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((210 - animStep) * 12 * 65793);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "商人的生意渐入佳境，市场有序，经", 30, 235);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "济繁荣。", 30, 250);

					} else if (animStep < 230) {
						// '司马家族登基之后...'

						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(10, (byte) -1, (this.animStep - 210 >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((animStep - 210) * 12 * 65793); // 白色文字淡入
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "司马家族登基之后，执政有方，使", 30, 225);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "得国泰民安，天下的百姓终于远离", 30, 240);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "了这连年的纷争,过着平和、安静", 30, 255);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "的生活。。。", 30, 270);

					} else if (animStep < 280) {
						GameCanvas.graphics.drawImage(game.uiSheet4.getImage(10), 40, 30, 0);
						GameCanvas.graphics.setColor(16777215);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "司马家族登基之后，执政有方，使", 30, 225);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "得国泰民安，天下的百姓终于远离", 30, 240);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "了这连年的纷争,过着平和、安静", 30, 255);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "的生活。。。", 30, 270);

						if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {

							animStep = 279; // fast forward
						}
					} else if (animStep < 300) {
						GameCanvas.graphics.drawImage(game.uiSheet4.getPalettedImage(10, (byte) -1, (300 - this.animStep >> 1) * 10), 40, 30, 0);
						GameCanvas.graphics.setColor((300 - animStep) * 12 * 65793);
						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "司马家族登基之后，执政有方，使", 30, 225);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "得国泰民安，天下的百姓终于远离", 30, 240);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "了这连年的纷争,过着平和、安静", 30, 255);

						BattleScreen.fontRenderer.drawText(GameCanvas.graphics, "的生活。。。", 30, 270);

					} else if (animStep < 320) {
						// 居中淡入
						GameCanvas.graphics.drawImage(game.uiSheet1.getPalettedImage(86, (byte) -1, (animStep - 300 >> 1) * 10), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					} else if (animStep < 370) {

						GameCanvas.graphics.drawImage(game.uiSheet1.getImage(86), 120, 160, Graphics.HCENTER | Graphics.VCENTER);

						if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53)
							animStep = 369; // fast forward

					} else if (animStep < 420) {

						// 居中淡出
						GameCanvas.graphics.drawImage(game.uiSheet1.getPalettedImage(86, (byte) -1, (420 - animStep >> 1) * 10), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			// After the last fade, state 9 opens with nextState 52, which hands over to the main menu.
			if (animStep < 420) {

				animStep++;

			} else {
				game.nextState = 52;

				game.requestState(9);

			}
		}
	}

	/**
	 * 绘制封闭式边框：四角 + 水平/垂直平铺边框（水平、垂直各用一张边纹理）
	 *
	 * @param corner     边角纹理
	 * @param edgeH      水平边纹理（顶/底）
	 * @param edgeV      垂直边纹理（左/右）
	 * @param originX    左上角 x
	 * @param y          左上角 y
	 * @param unitCountX 水平平铺数量
	 * @param unitCountY 垂直平铺数量
	 */
	public static void drawFrameWithCorners(Image corner, Image edgeH, Image edgeV, int originX, int y, int unitCountX, int unitCountY) {
		// The frame's outer width is 2 * corner width + unitCountX * edgeH width, and its height
		// is 2 * corner height + unitCountY * edgeV height. Each corner is drawn with its own
		// GameCanvas.drawImage mode, 0 to 3. For example, a 10 px corner, an 8 px wide edgeH and
		// unitCountX 3 put the right corners at originX + 34.
		GameCanvas.graphics.drawImage(corner, originX, y, 0);
		GameCanvas.drawImage(corner, originX, y + unitCountY * edgeV.getHeight() + corner.getHeight(), 1);
		GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCountX * edgeH.getWidth(), y, 2);
		GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCountX * edgeH.getWidth(), y + unitCountY * edgeV.getHeight() + corner.getHeight(), 3);
		for (int idx = 0; idx < unitCountX; idx++) {
			GameCanvas.graphics.drawImage(edgeH, originX + corner.getWidth() + idx * edgeH.getWidth(), y, 0);
			// Bottom edge tiles are placed so their bottom meets the bottom of the bottom corners:
			// y + unitCountY * edgeV height + 2 * corner height - edge height.
			GameCanvas.drawImage(edgeH, originX + corner.getWidth() + idx * edgeH.getWidth(), y + unitCountY * edgeV.getHeight() + corner.getHeight() * 2 - edgeH.getHeight(), 3);

		}
		for (int idx = 0; idx < unitCountY; idx++) {
			GameCanvas.graphics.drawImage(edgeV, originX, y + corner.getHeight() + idx * edgeV.getHeight(), 0);
			// The right edge tiles end at the frame's outer right side, which is why the edgeV
			// width is subtracted.
			GameCanvas.drawImage(edgeV, originX + unitCountX * edgeH.getWidth() + 2 * corner.getWidth() - edgeV.getWidth(), y + corner.getHeight() + idx * edgeV.getHeight(), 2);
		}
	}

	/**
	 * 绘制封闭式边框：四角 + 水平/垂直平铺边框（垂直边由水平边纹理旋转得到）
	 *
	 * @param corner     边角纹理
	 * @param edge       边纹理
	 * @param originX    左上角 x
	 * @param y          左上角 y
	 * @param unitCountX 水平平铺数量
	 * @param unitCountY 垂直平铺数量
	 */
	public static void drawFrame(Image corner, Image edge, int originX, int y, int unitCountX, int unitCountY) {
		// Single-texture variant: the vertical sides reuse the edge image with modes 6 and 5.
		// Their step is therefore the edge's width and their thickness its height, which is why
		// the right side subtracts edge.getHeight().
		GameCanvas.graphics.drawImage(corner, originX, y, 0);
		GameCanvas.drawImage(corner, originX, y + unitCountY * edge.getWidth() + corner.getHeight(), 1);
		GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCountX * edge.getWidth(), y, 2);
		GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCountX * edge.getWidth(), y + unitCountY * edge.getWidth() + corner.getHeight(), 3);
		for (int idx = 0; idx < unitCountX; idx++) {
			GameCanvas.graphics.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y, 0);
			GameCanvas.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y + unitCountY * edge.getWidth() + corner.getHeight() * 2 - edge.getHeight(), 3);

		}
		for (int idx = 0; idx < unitCountY; idx++) {
			GameCanvas.drawImage(edge, originX, y + corner.getHeight() + idx * edge.getWidth(), 6);
			GameCanvas.drawImage(edge, originX + unitCountX * edge.getWidth() + 2 * corner.getWidth() - edge.getHeight(), y + corner.getHeight() + idx * edge.getWidth(), 5);
		}
	}

	/**
	 * 绘制按长度裁剪的边框
	 */
	public static void drawVerticalBorder(Image corner, Image edge, int originX, int y, int length, boolean vertical) {
		// The tile count is length / edge width. clipRect narrows the current clip to length - 3,
		// so the tiles stop short of the far end, and the end caps are drawn after the clip is
		// widened again.
		int amt = length / edge.getWidth();
		if (vertical) {
			GameCanvas.graphics.clipRect(originX, y, 240, length - 3);
			for (int idx = 0; idx < amt; idx++) {
				GameCanvas.drawImage(edge, originX, y + corner.getWidth() + idx * edge.getWidth(), 5);
			}
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameCanvas.drawImage(corner, originX, y, 5);
			GameCanvas.drawImage(corner, originX, y + length - corner.getWidth(), 7);
		} else {

			GameCanvas.graphics.clipRect(originX, y, length - 3, 320);
			for (int idx = 0; idx < amt; idx++) {
				GameCanvas.graphics.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y, 0);
			}
			GameCanvas.graphics.setClip(originX, 0, 240, 320);
			GameCanvas.graphics.drawImage(corner, originX, y, 0);
			GameCanvas.drawImage(corner, originX + length - corner.getWidth(), y, 2);
		}
	}

	/**
	 * 绘制横条边框（vertical 为 true 时竖向绘制）
	 */
	public static void drawHorizontalBorder(Image corner, Image edge, int originX, int y, int unitCount, boolean vertical) {
		// Horizontal bar: left cap at originX, then unitCount edge tiles, then the right cap at
		// originX + corner width + unitCount * edge width. vertical = true stacks the same pieces
		// downward with modes 5 and 7.
		if (vertical) {
			GameCanvas.drawImage(corner, originX, y, 5);
			GameCanvas.drawImage(corner, originX, y + corner.getWidth() + unitCount * edge.getWidth(), 7);
			for (int idx = 0; idx < unitCount; idx++)
				GameCanvas.drawImage(edge, originX, y + corner.getWidth() + idx * edge.getWidth(), 5);

		} else {

			GameCanvas.graphics.drawImage(corner, originX, y, 0);
			GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCount * edge.getWidth(), y, 2);
			for (int idx = 0; idx < unitCount; idx++)
				GameCanvas.graphics.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y, 0);

		}
	}

	/**
	 * 绘制通用边框（rotated 为 true 时使用翻转的纹理）
	 */
	public static void drawBorder(Image corner, Image edge, int originX, int y, int unitCount, boolean vertical, boolean rotated) {
		// rotated selects modes 4 and 6 for vertical bars and 1 and 3 for horizontal bars, with
		// the same geometry as drawHorizontalBorder; otherwise the call is delegated to
		// drawHorizontalBorder.
		if (rotated) {
			if (vertical) {
				GameCanvas.drawImage(corner, originX, y, 4);
				GameCanvas.drawImage(corner, originX, y + corner.getWidth() + unitCount * edge.getWidth(), 6);
				for (int idx = 0; idx < unitCount; idx++)
					GameCanvas.drawImage(edge, originX, y + corner.getWidth() + idx * edge.getWidth(), 6);

			}
			else {

				GameCanvas.drawImage(corner, originX, y, 1);
				GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCount * edge.getWidth(), y, 3);
				for (int idx = 0; idx < unitCount; idx++)
					GameCanvas.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y, 1);

			}
		} else
			drawHorizontalBorder(corner, edge, originX, y, unitCount, vertical);

	}

	/**
	 * 绘制带偏移的边框
	 */
	public static void drawBorderOffset(Image corner, Image edge, int originX, int y, int unitCount, boolean vertical, boolean rotated, int offset) {
		// offset shifts only the edge tiles across the bar (x for vertical bars, y for horizontal
		// ones) and leaves the caps in place; offset 0 falls back to drawBorder.
		if (offset == 0)
			drawBorder(corner, edge, originX, y, unitCount, vertical, rotated);
		else {
			if (rotated)
				if (vertical) {
					GameCanvas.drawImage(corner, originX, y, 4);
					GameCanvas.drawImage(corner, originX, y + corner.getWidth() + unitCount * edge.getWidth(), 6);
					for (int idx = 0; idx < unitCount; idx++)
						GameCanvas.drawImage(edge, originX + offset, y + corner.getWidth() + idx * edge.getWidth(), 6);

				}
				else {

					GameCanvas.drawImage(corner, originX, y, 1);
					GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCount * edge.getWidth(), y, 3);
					for (int idx = 0; idx < unitCount; idx++)
						GameCanvas.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y + offset, 1);

				}
			else if (vertical) {
				GameCanvas.drawImage(corner, originX, y, 5);
				GameCanvas.drawImage(corner, originX, y + corner.getWidth() + unitCount * edge.getWidth(), 7);
				for (int idx = 0; idx < unitCount; idx++)
					GameCanvas.drawImage(edge, originX + offset, y + corner.getWidth() + idx * edge.getWidth(), 5);

			}
			else {

				GameCanvas.graphics.drawImage(corner, originX, y, 0);
				GameCanvas.drawImage(corner, originX + corner.getWidth() + unitCount * edge.getWidth(), y, 2);
				for (int idx = 0; idx < unitCount; idx++)
					GameCanvas.graphics.drawImage(edge, originX + corner.getWidth() + idx * edge.getWidth(), y + offset, 0);

			}
		}
	}
}
