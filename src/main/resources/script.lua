-- 剧情脚本。关卡首次出战时游戏调用 test<关>()，首次过关时调用 test<关>_over()，
-- 特殊事件时调用 test3_lvbu() 等。DO(命令, ...) 把一条命令交给游戏，wait() 等玩家按键。
-- 命令：0 输出，1 文字，2 转出兵面板，3 对话，4 提示框（第二参数为 true 时是选择框，答案在 b1），
-- 5 收服武将，6 回到战斗，11 显示火焰，12/14/15 背景换成武将列表/商店/地图，
-- 16 过关结算，18 花元宝收服武将（答案在 b1），19 剧情页。对话编号是本关对话文本的行号。

-- 依次显示第 a 到第 b 行对话，每行等玩家按键
function say(a, b)
	for i = a, b do
		DO(3, i)
		wait()
	end
end

-- 第1关首次出战直接进入教学，没有开场脚本
function test1_over() DO(0, "test1_over") say(29, 30) DO(16) end

function test2()
	DO(0, "test2")
	say(36, 37)
	DO(4, 38, false)
	wait()
	DO(2)
end
function test2_4() DO(0, "test2_4") say(39, 40) DO(6) end
function test2_over() DO(0, "test2_over") say(41, 42) DO(16) end

function test3()
	DO(0, "test3")
	say(0, 1)
	DO(4, 2, false)
	wait()
	say(3, 3)
	DO(2)
end
function test3_lvbu() DO(0, "test3_lvbu") say(15, 17) DO(6) end
function test3_over() DO(0, "test3_over") say(18, 19) DO(16) end

function test4()
	DO(0, "test4")
	say(0, 0)
	DO(14)
	say(1, 2)
	DO(15)
	DO(4, 3, false)
	wait()
	DO(2)
end
-- 救下貂蝉，转到剧情页
function test4_over() DO(0, "test4_over") say(4, 5) DO(19) end

function test5() DO(0, "test5") say(0, 0) DO(12) say(1, 2) DO(15) DO(2) end
function test5_over() DO(0, "test5_over") say(3, 4) DO(16) end

function test7_fire() DO(0, "test7_fire") DO(11) say(2, 4) DO(6) end
function test7_over() DO(0, "test7_over") say(5, 6) DO(16) end

function test10_over()
	DO(0, "test10_over")
	say(2, 3)
	DO(18, 18)
	wait()
	if b1 then
		DO(5, 18)
		say(4, 4)
	else
		say(5, 5)
	end
	DO(16)
end

function test11()
	DO(0, "test11")
	say(0, 1)
	DO(5, 21)
	DO(4, 2, false)
	wait()
	DO(2)
end
function test11_over() DO(0, "test11_over") say(3, 4) DO(16) end

function test13_yuanshao()
	DO(0, "test13_yuanshao")
	say(2, 2)
	DO(4, 3, true)
	wait()
	if b1 then say(4, 4) else say(5, 5) end
	DO(6)
end
function test13_over() DO(0, "test13_over") say(6, 7) DO(16) end

function test15_zhaoyunhp0()
	DO(0, "test15_zhaoyunhp0")
	say(2, 3)
	DO(4, 4, true)
	wait()
	if b1 then
		DO(5, 25)
		say(5, 5)
	else
		say(6, 6)
	end
	DO(6)
end
function test15_over() DO(0, "test15_over") say(7, 8) DO(16) end

function test21_huangzhong() DO(0, "test21_huangzhong") say(2, 3) DO(6) end
function test21_over() DO(0, "test21_over") say(4, 5) DO(16) end

function test28_sunquan() DO(0, "test28_sunquan") say(2, 3) DO(6) end
function test28_over() DO(0, "test28_over") say(4, 5) DO(16) end

function test30_over()
	DO(0, "test30_over")
	DO(1, "天下一统", 120, 100, 16776960, 17)
	wait()
	say(2, 3)
	DO(16)
end

-- 其余各关：开场两行对话，过关两行对话
function test6() DO(0, "test6") say(0, 1) DO(2) end
function test6_over() DO(0, "test6_over") say(2, 3) DO(16) end
function test7() DO(0, "test7") say(0, 1) DO(2) end
function test8() DO(0, "test8") say(0, 1) DO(2) end
function test8_over() DO(0, "test8_over") say(2, 3) DO(16) end
function test9() DO(0, "test9") say(0, 1) DO(2) end
function test9_over() DO(0, "test9_over") say(2, 3) DO(16) end
function test10() DO(0, "test10") say(0, 1) DO(2) end
function test12() DO(0, "test12") say(0, 1) DO(2) end
function test12_over() DO(0, "test12_over") say(2, 3) DO(16) end
function test13() DO(0, "test13") say(0, 1) DO(2) end
function test14() DO(0, "test14") say(0, 1) DO(2) end
function test14_over() DO(0, "test14_over") say(2, 3) DO(16) end
function test15() DO(0, "test15") say(0, 1) DO(2) end
function test16() DO(0, "test16") say(0, 1) DO(2) end
function test16_over() DO(0, "test16_over") say(2, 3) DO(16) end
function test17() DO(0, "test17") say(0, 1) DO(2) end
function test17_over() DO(0, "test17_over") say(2, 3) DO(16) end
function test18() DO(0, "test18") say(0, 1) DO(2) end
function test18_over() DO(0, "test18_over") say(2, 3) DO(16) end
function test19() DO(0, "test19") say(0, 1) DO(2) end
function test19_over() DO(0, "test19_over") say(2, 3) DO(16) end
function test20() DO(0, "test20") say(0, 1) DO(2) end
function test20_over() DO(0, "test20_over") say(2, 3) DO(16) end
function test21() DO(0, "test21") say(0, 1) DO(2) end
function test22() DO(0, "test22") say(0, 1) DO(2) end
function test22_over() DO(0, "test22_over") say(2, 3) DO(16) end
function test23() DO(0, "test23") say(0, 1) DO(2) end
function test23_over() DO(0, "test23_over") say(2, 3) DO(16) end
function test24() DO(0, "test24") say(0, 1) DO(2) end
function test24_over() DO(0, "test24_over") say(2, 3) DO(16) end
function test25() DO(0, "test25") say(0, 1) DO(2) end
function test25_over() DO(0, "test25_over") say(2, 3) DO(16) end
function test26() DO(0, "test26") say(0, 1) DO(2) end
function test26_over() DO(0, "test26_over") say(2, 3) DO(16) end
function test27() DO(0, "test27") say(0, 1) DO(2) end
function test27_over() DO(0, "test27_over") say(2, 3) DO(16) end
function test28() DO(0, "test28") say(0, 1) DO(2) end
function test29() DO(0, "test29") say(0, 1) DO(2) end
function test29_over() DO(0, "test29_over") say(2, 3) DO(16) end
function test30() DO(0, "test30") say(0, 1) DO(2) end
