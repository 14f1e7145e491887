/**
 * Holds the game's rule logic as static helpers over static state in ItemStore, ItemTable,
 * GameScreen and GameData. Switches and tables map a location and actor to a shop group or a
 * conversations row. Stat formulas derive a party member's values from level and equipped cards,
 * and card helpers fuse, refresh and roll drops. resolveTarget, hasDirectCandidate and
 * hasIndirectCandidate each start from collectCandidates, which gathers the quest ids that pass
 * ItemTable.canAccept or canComplete, and then branch on quest status. The methods that change
 * state write ItemStore fields or fields of the card or sprite passed in.
 */
public final class BattleFormulas
{	public static byte placeIndex(byte code)
	{	switch(code)
		{case 1: case 2:
		case 101: case 102: case 103:
		case 111: case 112:
			// Each return groups a scattered set of codes into one index, so a listed code yields
			// a value from 0 to 10; codes 101 to 119 fall into the same indices as lower codes.
			return 0;
		case 5:
		case 7: case 8: case 9:
		case 10: case 11:
			return 1;
		case 12:
			return 2;
		case 13: case 14: case 15: case 16:
		case 119:
			return 3;
		case 17: case 18:
		case 104: case 105: case 106:
		case 113: case 114: case 115: case 116:
			return 4;
		case 19: case 20: case 21: case 22:
			return 5;
		case 23: case 24:
		case 107: case 108: case 109:
		case 117: case 118:
			return 6;
		case 3: case 4: case 6:
			return 7;
		case 31: case 32: case 33: case 34: case 35: case 36:
		case 110:
			return 8;
		case 30:
			return 9;
		case 25: case 26: case 27: case 28: case 29:
			return 10;
		}
		// Any code not listed, such as 0 or 37, yields -1, so callers must check for it before
		// using the result as an index.
		return  -1;
	}

	/**
	 * Seven rows indexed from 0 to 6. Rows 0 and 5 hold the same ids. Row 4 includes 79, 80 and
	 * 81, the small-card ids that isFusionValid and stageDrop use. shopGroup returns the same 0 to
	 * 6 range.
	 */
	public static final int[][] idGroups =
	{ {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72},
	  {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17},
	  {223, 232, 241, 250, 277, 286, 295, 304, 331, 340, 349, 358,
	   484, 493, 502, 511, 538, 547, 556, 565, 592, 601, 610, 619,
	   646, 655, 664, 673, 700, 709, 718, 727, 24, 25, 28},
	  {29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
	   47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58},
	  {59, 63, 79, 80, 81},
	  {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72},
	  {60, 61, 62, 64, 65, 66, 67, 68, 69, 70, 71, 72, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11,
	   13, 14, 15, 16, 17, 30, 31, 32, 33, 34, 36, 37, 38, 39, 40, 42, 43, 44, 45, 46,
	   48, 49, 50, 51, 52, 54, 55, 56, 57, 58}
	};

	// 每一项为若干 {参数, 编号} 对
	public static final int[][][] conversations = new int[][][]
	{	{{31, 0}},  // 0
		{{21, 1}},
		{{22, 2}},
		{{23, 3}},
		{{41, 4}},
		{{42, 5}},   //5
		{{51, 6}},
		{{111, 7}},
		{{11, 8}},
		{{12, 9}},
		{{13, 10}},  //10
		{{14, 11}},
		{{112, 12}},
		{{61, 13}},
		{{81, 14}},
		{{91, 15}},   //15
		{{72, 16}},
		{{101, 17}},
		{{62, 18}},
		{{12, 19}, {0, 20}, {12, 21}, {0, 22}},
		{{2, 23}, {23, 24}, {0, 25}, {23, 26}},  //20
		{{23, 27}},
		{{23, 28}},
		{{41, 29}},
		{{41, 30}},
		{{71, 31}},   //25
		{{63, 32}},
		{{0, 33}, {1, 34}, {0, 35}},
		{{1, 36}},
		{{1, 37}, {0, 38}, {1, 39}, {0, 41}, {1, 42}},
		{{0, 43}, {1, 44}, {0, 45}},    //30
		{{1, 46}, {0, 47}},
		{{1, 48}, {0, 49}},
		{{1, 50}},
		{{1, 51}},
		{{1, 52}},   //35
		{{1, 53}, {0, 54}},
		{{31, 55}, {0, 56}},
		{{31, 57}},
		{{0, 58}, {1, 59}, {0, 60}},
		{{0, 61}, {12, 62}},   //40
		{{0, 63}},
		{{1, 64}},
		{{0, 65}, {1, 66}},
		{{0, 67}, {1, 68}, {0, 69}},
		{{0, 70}},   //45
		{{1, 71}},
		{{0, 72}},
		{{0, 73}},
		{{1, 74}, {0, 75}, {1, 76}},
		{{1, 77}},   //50
		{{0, 78}},
		{{0, 79}},
		{{0, 80}},
		{{0, 81}, {12, 82}},
		{{0, 83}, {12, 84}, {0, 85}, {12, 86}},   //55
		{{0, 87}, {12, 88}},
		{{0, 89}, {1, 90}, {0, 91}, {1, 92}, {0, 93}},
		{{0, 94}, {1, 95}, {0, 96}},
		{{2, 97}},
		{{0, 98}, {1, 99}},   //60
		{{2, 100}, {0, 101}, {1, 102}, {2, 103}, {0, 104}, {1, 105}},
		{{2, 106}, {1, 107}},
		{{0, 108}, {2, 109}},
		{{0, 110}, {2, 111}},
		{{114, 112}},  //65
		{{116, 113}, {114, 114}},
		{{116, 115}},
		{{117, 116}},
		{{116, 117}, {116, 118}},
		{{-2, 119}},  //70
		{{117, 120}},
		{{117, 121}, {118, 122}},
		{{117, 123}, {119, 124}, {117, 125}, {119, 126}},
		{{0, 127}},
		{{119, 128}},  //75
		{{1, 129}, {119, 130}, {1, 131}},
		{{119, 132}},
		{{1, 133}, {119, 134}, {1, 135}},
		{{-2, 147}},
		{},  //80
		{{117, 136}, {1, 137}, {119, 138}},
		{{1, 139}},
		{{118, 140}},
		{{120, 141}, {0, 142}},
		{{120, 143}}, //85
		{{0, 144}, {1, 145}},
		{{-2, 146}},
		{},
		{{1, 151}, {0, 152}, {111, 153}, {0, 154}, {1, 155}},
		{{-2, 156}, {-2, 157}}, //90
		{{0, 158}, {111, 159}, {0, 160}, {111, 161}, {1, 162}, {111, 163}, {1, 164}, {111, 226}, {1, 227}, {111, 228}, {0, 229}, {111, 230}, {0, 231}},
		{{111, 165}},
		{{91, 166}, {1, 167}, {91, 168}},
		{{0, 169}, {1, 170}, {0, 171}, {1, 172}},
		{{91, 168}}, //95
		{{121, 173}, {0, 174}},
		{{121, 175}},
		{{121, 176}, {0, 177}},
		{{0, 178}, {1, 179}, {0, 180}, {1, 181}},
		{{0, 182}, {21, 183}}, // 100
		{{0, 184}},
		{{0, 185}},
		{{0, 186}, {121, 187}},
		{{1, 188}, {0, 189}, {1, 190}},
		{{1, 191}, {0, 192}},  //105
		{{11, 193}, {0, 194}},
		{{11, 195}, {0, 196}, {11, 197}, {0, 198}, {11, 199}, {0, 200}, {11, 201}},
		{{0, 202}, {11, 203}},
		{{0, 204}},
		{{121, 205}, {0, 206}, {121, 207}, {121, 208}}, // 110
		{{0, 209}, {121, 210}},
		{{121, 211}},
		{{0, 212}, {1, 213}, {0, 214}},
		{{3, 215}, {0, 216}, {3, 217}, {1, 218}, {0, 219}},
		{{3, 220}, {0, 221}, {3, 222}}, // 115
		{{0, 223}, {3, 224}, {0, 225}},
		{{0, 232}, {3, 233}, {0, 234}, {3, 235}, {0, 236}},
		{{1, 237}},
		{{3, 238}, {0, 239}},
		{{3, 240}},   // 120
		{{122, 241}, {114, 242}},
		{{-2, 243}, {-2, 244}},
		{{0, 245}},
		{{1, 246}, {3, 247}},
		{{1, 248}}, //125
		{{1, 249}, {3, 250}, {123, 251}},
		{{123, 252}},
		{{1, 253}, {3, 254}, {0, 255}, {3, 256}, {0, 257}, {3, 258}, {0, 259}},
		{{0, 260}},
		{{3, 261}, {0, 262}, {3, 263}, {0, 264}, {3, 265}, {0, 266}, {3, 267}}, //130
		{{0, 268}, {3, 269}},
		{{124, 270}, {0, 271}, {124, 272}},
		{{124, 273}},
		{{0, 274}, {125, 275}},
		{{0, 276}, {125, 277}, {0, 278}, {125, 279}, {0, 280}}, // 135
		{{125, 281}, {0, 282}},
		{{0, 283}, {3, 284}},
		{{0, 285}},
		{{-2, 286}},
		{{1, 287}, {0, 288}}, // 140
		{{3, 289}, {0, 290}},
		{{1, 291}, {119, 292}, {0, 293}, {119, 294}, {0, 295}},
		{{0, 296}, {2, 297}, {0, 298}, {-2, 299}},
		{{0, 300}},
		{{2, 301}},  //145
		{{0, 302}},
		{{1, 303}, {2, 304}, {0, 305}, {2, 306}, {1, 307}, {0, 308}, {1, 309}},
		{{114, 310}, {0, 311}, {115, 312}},
		{{0, 313}},
		{{116, 314}}, //150
		{{0, 315}},
		{{116, 316}},
		{{2, 317}, {116, 318}},
		{{0, 319}},
		{{116, 320}, {0, 321}, {116, 322}}, // 155
		{{0, 323}, {1, 324}, {116, 325}},
		{{1, 326}, {0, 327}, {3, 328}},
		{{-2, 329}},
		{{0, 330}},
		{{0, 331}, {125, 332}, {1, 333}, {125, 334}, {3, 335}}, // 160
		{{0, 336}},
		{{0, 337}, {125, 338}, {0, 339}, {125, 340}, {1, 341}, {0, 342}, {125, 343}},
		{{0, 344}, {1, 345}},
		{{3, 346}, {0, 347}, {3, 348}, {1, 349}, {0, 350}, {0, 351}, {0, 352}, {1, 353}, {0, 354}, {1, 355}},
		{{0, 356}, {3, 357}}, // 165
		{{0, 358}},
		{{13, 148}, {0, 149}},
		{{13, 150}},
		{{111, 359}, {0, 360}, {111, 361}},
		{{51, 362}}, // 170
		{{72, 363}, {0, 364}},
		{{72, 365}},
		{{101, 366}, {0, 367}},
		{{101, 368}},
		{{22, 369}, {0, 370}, {22, 371}}, // 175
		{{22, 372}},
		{{42, 373}, {0, 374}, {42, 375}, {0, 376}},
		{{42, 377}},
		{{61, 378}, {0, 379}},
		{{72, 380}}, // 180
		{{81, 381}, {0, 382}},
		{{61, 383}},
		{{61, 384}, {0, 385}},
		{{61, 386}},
		{{91, 387}, {0, 388}}, // 185
		{{0, 389}, {101, 390}},
		{{22, 391}, {0, 392}, {22, 393}},
		{{22, 394}},
		{{91, 395}, {0, 396}, {91, 397}, {0, 398}, {91, 399}, {0, 400}, {91, 401}, {0, 402}},
		{{0, 403}, {63, 404}, {0, 405}, {63, 406}}, // 190
		{{63, 407}, {0, 408}, {63, 409}, {0, 410}, {63, 411}, {0, 412}},
		{{0, 413}, {81, 414}, {0, 415}, {81, 416}, {0, 417}, {81, 418}},
		{{81, 419}, {0, 420}, {81, 421}, {0, 422}, {81, 423}, {0, 424}, {81, 425}, {0, 426}, {81, 427}, {0, 428}, {0, 429}},
		{{91, 430}, {0, 431}, {91, 432}, {0, 433}, {91, 434}, {0, 435}, {91, 436}, {0, 437}},
		{{22, 438}, {0, 439}, {22, 440}}, // 195
		{{22, 441}},
		{{81, 442}, {0, 443}, {81, 444}, {0, 445}, {81, 446}, {0, 447}, {81, 448}, {0, 449}, {81, 450}},
		{{72, 451}},
		{{0, 452}, {14, 453}, {0, 454}, {14, 455}, {0, 456}, {14, 457}, {0, 458}, {14, 459}},
		{{21, 460}}, // 200
		{{51, 461}, {0, 462}, {51, 463}},
		{{71, 464}, {0, 465}, {71, 466}}
	};

	/**
	 * Two-level lookup, location first and then actor. For example, shopGroup(12, 21) gives 4 and
	 * shopGroup(2, 1) gives -1, because the inner default returns at once.
	 */
	public static final int shopGroup(int locationId, int actorId)
	{
		// Only locations 110 and 127 can reach the shared actor switch after this block; every
		// other listed location returns inside its own inner switch.
		switch (locationId)
		{	case 2 :
			case 17 :
			case 23 :
				switch (actorId)
				{	case 22:
						return 2;
					default :
						return  -1;
				}
			case 12 :
				switch (actorId)
				{	case 11:
						return 5;
					case 21:
						return 4;
					case 31:
						return 1;
					default :
						return  -1;
				}
			case 14 :
				switch (actorId)
				{	case 51:
						return 6;
					default :
						return  -1;
				}
			case 20 :
				switch (actorId)
				{	case 51:
						return 6;
					default :
						return  -1;
				}
			case 101 :
			case 104 :
			case 107 :
				switch (actorId)
				{	case 31:
						return 1;
					case 71:
						return 3;
					default :
						return  -1;
				}
			case 102 :
			case 105 :
			case 108 :
				switch (actorId)
				{	case 21:
						return 4;
					default :
						return  -1;
				}
			case 103 :
			case 106 :
			case 109 :
				switch (actorId)
				{	case 11:
						return 5;
					default :
						return  -1;
				}
			case 110 :
				switch (actorId)
				{	case 11:
						return 5;
					case 21:
						return 4;
					case 31:
						return 1;
					case 71:
						return 3;
					default :
						break;
				}
				// Location 110 with an actor other than 11, 21, 31 or 71 breaks out to the shared
				// switch below, so shopGroup(110, 1) gives 0.
				break;
			case 127 :
				break;
			default :
				return  -1;
		}
		// 110 与 127 的其余角色
		switch (actorId)
		{	case 1:
				return 0;
			default :
				break;
		}
		// Unmatched actors at 110 and 127 end here as -1, like unlisted locations.
		return  -1;
	}

	/**
	 * Returns a row index into conversations, or -1. Every non-negative result lies in 0..202,
	 * which is the index range of that table's 203 rows.
	 */
	public static final int resolveTarget(int locationId, int actorId)
	{
		// Only cand[1] is read below. When collectCandidates finds nothing, cand[1] keeps the 0
		// from array creation, every quest comparison fails, and the actor's default entry is
		// chosen.
		int[] cand = BattleFormulas.collectCandidates(locationId, actorId);

		switch (locationId)
		{	case 1 :
				switch (actorId)
				{	case 12:
						if (cand[1]==50 && ItemTable.quests[50].status==1)
							return 19;
						else
						if (cand[1]==50 && ItemTable.quests[50].status==3)
							return 40;
						else return 9;
					case 41:
						// Taken only when the pending prompt has type 1 and result 3. Gold of at
						// least 500 picks entry 23, so 499 gold picks 24; without that prompt
						// state the entry is 4. Locations 18 and 24 repeat this test.
						if (GameScreen.promptType==1 && GameScreen.promptResult==3) {
							if (ItemStore.gold>=500)
								return 23;
							else
								return 24;
						} else
							return 4;
					case 61:
						return 13;
					case 72:
						return 16;
					case 101:
						return 17;
					default:
						break;
				}
				break;
			case 2 :
				switch (actorId)
				{	case 22:
						if (cand[1]==65 && ItemTable.quests[65].status==1)
							return 195;
						else
						if (cand[1]==65 && ItemTable.quests[65].status==3)
							return 196;
						else
							return 2;
					case 51:
						if (cand[1]==68 && ItemTable.quests[68].status==1)
							return 201;
						else return 6;
					default:
						break;
				}
				break;
			case 12 :
				switch (actorId)
				{	case 11:
						return 8;
					case 21:
						return 1;
					case 31:
						return 0;
					default:
						break;
				}
				break;
			case 13 :
				switch (actorId)
				{	case 13:
						if (cand[1]==51 && ItemTable.quests[51].status==1)
							return 167;
						else
						if (cand[1]==51 && ItemTable.quests[51].status==3)
							return 168;
						else
							return 10;
					case 72:
						if (cand[1]==53 && ItemTable.quests[53].status==1)
							return 171;
						else
						if (cand[1]==53 && ItemTable.quests[53].status==3)
							return 172;
						else
							return 16;
					case 111:
						if (cand[1]==52 && ItemTable.quests[52].status==1)
							return 169;
						else return 7;
					case 101:
						if (cand[1]==54 && ItemTable.quests[54].status==1)
							return 173;
						else
						if (cand[1]==54 && ItemTable.quests[54].status==3)
							return 174;
						else
							return 17;
					default:
						break;
				}
				break;
			case 14 :
				switch (actorId)
				{	case 51:
						if (cand[1]==52 && ItemTable.quests[52].status==3)
							return 170;
						else return 6;
					default:
						break;
				}
				break;
			case 17 :
				switch (actorId)
				{	case 22:
						if (cand[1]==55 && ItemTable.quests[55].status==1)
							return 175;
						else
						if (cand[1]==55 && ItemTable.quests[55].status==3)
							return 176;
						else
							return 2;
					default:
						break;
				}
				break;
			case 18 :
				switch (actorId)
				{	case 81:
						if (cand[1]==58 && ItemTable.quests[58].status==1)
							return 181;
						else return 14;
					case 91:
						return 15;
					case 41:
						if (GameScreen.promptType==1 && GameScreen.promptResult==3) {
							if (ItemStore.gold>=500)
								return 23;
							else
								return 24;
						} else
							return 4;
					case 101:
						if (cand[1]==60 && ItemTable.quests[60].status==3)
							return 186;
						else
							return 17;
					default:
						break;
				}
				break;
			case 20:
				switch (actorId)
				{	case 51:
						return 6;
					default:
						break;
				}
				break;
			case 23 :
				// collectCandidates puts a completable quest 62 in cand[1] and appends 63 after
				// it. Quest 63 is seen here only when 62 was not completable, because otherwise 63
				// sits in cand[2], which this method never reads.
				switch (actorId)
				{	case 63:
						if (cand[1]==62 && ItemTable.quests[62].status==3)
							return 190;
						else
						if (cand[1]==63 && ItemTable.quests[63].status==1)
							return 191;
						else return 26;
					case 22:
						if (cand[1]==61 && ItemTable.quests[61].status==3)
							return 188;
						else
						if (cand[1]==61 && ItemTable.quests[61].status==1)
							return 187;
						else
							return 2;
					default:
						break;
				}
				break;
			case 24 :
				switch (actorId)
				{	case 41:
						if (GameScreen.promptType==1 && GameScreen.promptResult==3) {
							if (ItemStore.gold>=500)
								return 23;
							else
								return 24;
						} else
							return 4;
					case 81:
						// As at location 23, quest 64 reaches cand[1] only when quest 63 was not
						// completable first.
						if (cand[1]==63 && ItemTable.quests[63].status==3)
							return 192;
						else
						if (cand[1]==64 && ItemTable.quests[64].status==1)
							return 193;
						else return 14;
					case 101:
						return 17;
					case 72:
						return 16;
					default:
						break;
				}
				break;
			case 101 :
				switch (actorId)
				{	case 31:
						return 0;
					case 71:
						if (cand[1]==68 && ItemTable.quests[68].status==3)
							return 202;
						else
							return 25;
					default:
						break;
				}
				break;
			case 102 :
				switch (actorId)
				{	case 21:
						if (cand[1]==66 && ItemTable.quests[66].status==3)
							return 198;
						else
							return 1;
					default:
						break;
				}
				break;
			case 103 :
			case 106 :
			case 109 :
				switch (actorId)
				{	case 11:
						return 8;
					default:
						break;
				}
				break;
			case 104 :
			case 107 :
				switch (actorId)
				{	case 31:
						return 0;
					case 71:
						return 25;
					default:
						break;
				}
				break;
			case 105 :
			case 108 :
				switch (actorId)
				{	case 21:
						return 1;
					default:
						break;
				}
				break;
			case 110 :
				switch (actorId)
				{	case 11:
						return 8;
					case 21:
						return 1;
					case 31:
						return 0;
					case 71:
						return 25;
					default:
						break;
				}
				break;
			case 111 :
				switch (actorId)
				{	case 81:
						if (cand[1]==66 && ItemTable.quests[66].status==1)
							return 197;
						else return 14;
					case 91:
						return 15;
					default:
						break;
				}
				break;
			case 112 :
				switch (actorId)
				{	case 14:
						if (cand[1]==67 && ItemTable.quests[67].status==1)
							return 199;
						else return 11;
					case 72:
						if (cand[1]==67 && ItemTable.quests[67].status==3)
							return 200;
						else
							return 16;
					default:
						break;
				}
				break;
			case 113 :
				switch (actorId)
				{	case 72:
						if (cand[1]==57 && ItemTable.quests[57].status==3)
							return 180;
						else
							return 16;
					default:
						break;
				}
				break;
			case 114 :
				// The four checks run in order, matching the order collectCandidates adds 57, 58
				// and 59, though only the first of these lands in cand[1].
				switch (actorId)
				{	case 61:
						if (cand[1]==57 && ItemTable.quests[57].status==1)
							return 179;
						else
						if (cand[1]==58 && ItemTable.quests[58].status==3)
							return 182;
						else
						if (cand[1]==59 && ItemTable.quests[59].status==1)
							return 183;
						else
						if (cand[1]==59 && ItemTable.quests[59].status==3)
							return 184;
						else
							return 13;
					default:
						break;
				}
				break;
			case 115 :
				switch (actorId)
				{	case 91:
						if (cand[1]==60 && ItemTable.quests[60].status==1)
							return 185;
						else return 15;
					default:
						break;
				}
				break;
			case 116 :
				switch (actorId)
				{	case 42:
						if (cand[1]==56 && ItemTable.quests[56].status==1)
							return 177;
						else
						if (cand[1]==56 && ItemTable.quests[56].status==3)
							return 178;
						else
							return 5;
					default:
						break;
				}
				break;
			case 117 :
				switch (actorId)
				{	case 81:
						return 14;
					case 91:
						return 15;
					default:
						break;
				}
				break;
			case 118 :
				switch (actorId)
				{	case 91:
						if (cand[1]==62 && ItemTable.quests[62].status==1)
							return 189;
						else
						if (cand[1]==64 && ItemTable.quests[64].status==3)
							return 194;
						else
							return 15;
					case 72:
						return 16;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Pairs not handled above fall through to here, including every actor at location 127,
		// which has a shop group but no conversation case.
		return  -1;
	}

	// cand[0] 为已填数量加一，其后为候选编号，有候选时末尾追加 115
	public static final int[] collectCandidates(int locationId, int actorId)
	{
		// Holds at most seven slots. The largest branch, location 114 actor 61, adds four ids at
		// indices 1 to 4, and the trailing 115 then lands at index 5.
		int[] cand;
		int cnt;

		cand = new int[7];
		// Counting starts at 1 because slot 0 is reserved for the count. The first hit writes
		// cand[1] directly, which is the same slot cand[cnt++] would write while cnt is 1.
		cnt = 1;
		switch (locationId)
		{	case 1 :
				switch (actorId)
				{	case 12:
						if (ItemTable.canAccept(50)) {
							cnt ++;
							cand[1] = 50;
						} else
						if (ItemTable.canComplete(50)) {
							cnt ++;
							cand[1] = 50;
						}
						break;
					case 41:
						if (ItemTable.canAccept(119)) {
							cnt ++;
							cand[1] = 119;
						}
						break;
					default:
						break;
				}
				break;
			case 2 :
			case 17 :
			case 23 :
				switch (actorId)
				{	case 22:
						if (locationId==17) {
							if (ItemTable.canAccept(55)) {
								cnt ++;
								cand[1] = 55;
							} else
							if (ItemTable.canComplete(55)) {
								cnt ++;
								cand[1] = 55;
							}
						} else
						if (locationId==23) {
							if (ItemTable.canAccept(61)) {
								cnt ++;
								cand[1] = 61;
							} else
							if (ItemTable.canComplete(61)) {
								cnt ++;
								cand[1] = 61;
							}
						} else
						if (locationId==2) {
							if (ItemTable.canAccept(65)) {
								cnt ++;
								cand[1] = 65;
							} else
							if (ItemTable.canComplete(65)) {
								cnt ++;
								cand[1] = 65;
							}
						}
						// Ids 116 and 117 are appended after any quest found above, so with quest
						// 65 present they land at indices 2 and 3.
						if (ItemTable.canAccept(116))
							cand[cnt++] = 116;
						if (ItemTable.canAccept(117))
							cand[cnt++] = 117;
						break;
					case 51:
						if (ItemTable.canAccept(68)) {
							cnt ++;
							cand[1] = 68;
						}
						break;
					case 63:
						if (ItemTable.canComplete(62)) {
							cnt ++;
							cand[1] = 62;
						}
						if (ItemTable.canAccept(63)) {
							cand[cnt++] = 63;
						}
						break;
					default:
						break;
				}
				break;
			case 12 :
				switch (actorId)
				{	case 11:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					case 21:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					case 31:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						if (ItemTable.canAccept(118)) {
							cand[cnt++] = 118;
						}
						break;
					default:
						break;
				}
				break;
			case 13 :
				switch (actorId)
				{	case 13:
						if (ItemTable.canAccept(51)) {
							cnt ++;
							cand[1] = 51;
						} else
						if (ItemTable.canComplete(51)) {
							cnt ++;
							cand[1] = 51;
						}
						break;
					case 72:
						if (ItemTable.canAccept(53)) {
							cnt ++;
							cand[1] = 53;
						} else
						if (ItemTable.canComplete(53)) {
							cnt ++;
							cand[1] = 53;
						}
						break;
					case 101:
						if (ItemTable.canAccept(54)) {
							cnt ++;
							cand[1] = 54;
						} else
						if (ItemTable.canComplete(54)) {
							cnt ++;
							cand[1] = 54;
						}
						break;
					case 111:
						if (ItemTable.canAccept(52)) {
							cnt ++;
							cand[1] = 52;
						}
						break;
					default:
						break;
				}
				break;
			case 14 :
				switch (actorId)
				{	case 51:
						if (ItemTable.canComplete(52)) {
							cnt ++;
							cand[1] = 52;
						}
						if (ItemTable.canAccept(116)) {
							cand[cnt++] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 18 :
				switch (actorId)
				{	case 41:
						if (ItemTable.canAccept(119)) {
							cnt ++;
							cand[1] = 119;
						}
						break;
					case 81:
						if (ItemTable.canAccept(58)) {
							cnt ++;
							cand[1] = 58;
						}
						break;
					case 101:
						if (ItemTable.canComplete(60)) {
							cnt ++;
							cand[1] = 60;
						}
						break;
					default:
						break;
				}
				break;
			case 20:
				switch (actorId)
				{	case 51:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 24 :
				switch (actorId)
				{	case 41:
						if (ItemTable.canAccept(119)) {
							cnt ++;
							cand[1] = 119;
						}
						break;
					case 81:
						if (ItemTable.canComplete(63)) {
							cnt ++;
							cand[1] = 63;
						}
						if (ItemTable.canAccept(64)) {
							cand[cnt++] = 64;
						}
						break;
					default:
						break;
				}
				break;
			case 101 :
			case 104 :
			case 107 :
				switch (actorId)
				{	case 31:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						if (ItemTable.canAccept(118)) {
							cand[cnt++] = 118;
						}
						break;
					case 71:
						// Locations 104 and 107 share this actor 71 branch, but only location 101
						// offers quest 68 for completion.
						if (locationId==101 && ItemTable.canComplete(68)) {
							cnt ++;
							cand[1] = 68;
						}
						if (ItemTable.canAccept(116)) {
							cand[cnt++] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 102 :
			case 105 :
			case 108 :
				switch (actorId)
				{	case 21:
						if (locationId==102 && ItemTable.canComplete(66)) {
							cnt ++;
							cand[1] = 66;
						}
						if (ItemTable.canAccept(116)) {
							cand[cnt++] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 103 :
			case 106 :
			case 109 :
				switch (actorId)
				{	case 11:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 110 :
				switch (actorId)
				{	case 11:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					case 21:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					case 31:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						if (ItemTable.canAccept(118)) {
							cand[cnt++] = 118;
						}
						break;
					case 71:
						if (ItemTable.canAccept(116)) {
							cnt ++;
							cand[1] = 116;
						}
						if (ItemTable.canAccept(117)) {
							cand[cnt++] = 117;
						}
						break;
					default:
						break;
				}
				break;
			case 111 :
				switch (actorId)
				{	case 81:
						if (ItemTable.canAccept(66)) {
							cnt ++;
							cand[1] = 66;
						}
						break;
					default:
						break;
				}
				break;
			case 112 :
				switch (actorId)
				{	case 14:
						if (ItemTable.canAccept(67)) {
							cnt ++;
							cand[1] = 67;
						}
						break;
					case 72:
						if (ItemTable.canComplete(67)) {
							cnt ++;
							cand[1] = 67;
						}
						break;
					default:
						break;
				}
				break;
			case 113 :
				switch (actorId)
				{	case 72:
						if (ItemTable.canComplete(57)) {
							cnt ++;
							cand[1] = 57;
						}
						break;
					default:
						break;
				}
				break;
			case 114 :
				switch (actorId)
				{	case 61:
						if (ItemTable.canAccept(57)) {
							cnt ++;
							cand[1] = 57;
						}
						// These three checks use cand[cnt++] rather than cand[1], so they append
						// after quest 57 if it was found.
						if (ItemTable.canComplete(58)) {
							cand[cnt++] = 58;
						}
						if (ItemTable.canAccept(59)) {
							cand[cnt++] = 59;
						}
						if (ItemTable.canComplete(59)) {
							cand[cnt++] = 59;
						}
						break;
					default:
						break;
				}
				break;
			case 115 :
				switch (actorId)
				{	case 91:
						if (ItemTable.canAccept(60)) {
							cnt ++;
							cand[1] = 60;
						}
						break;
					default:
						break;
				}
				break;
			case 116 :
				switch (actorId)
				{	case 42:
						if (ItemTable.canAccept(56)) {
							cnt ++;
							cand[1] = 56;
						} else
						if (ItemTable.canComplete(56)) {
							cnt ++;
							cand[1] = 56;
						}
						break;
					default:
						break;
				}
				break;
			case 118 :
				switch (actorId)
				{	case 91:
						if (ItemTable.canAccept(62)) {
							cnt ++;
							cand[1] = 62;
						}
						if (ItemTable.canComplete(64)) {
							cand[cnt++] = 64;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// 115 is appended only when at least one id was found, and cnt counts it. If only 116 is
		// found, cnt goes 1, 2, 3 and the result starts {3, 116, 115}.
		if (cnt>1) cand[cnt++] = 115;
		cand[0] = cnt;

		return cand;
	}

	/**
	 * True when any collected id below 115 has status 1. Ids 115 to 119 and the trailing 115 are
	 * filtered out by the second operand of the test.
	 */
	public static boolean hasDirectCandidate(int sceneId, int actorId)
	{
		int[] cand;
		int i;

		cand = BattleFormulas.collectCandidates(sceneId, actorId);

		// A count of 1 means only the reserved slot is used and nothing was collected.
		if (cand[0]==1)
			return false;
		for (i = 1;i<cand[0];i ++)
			if (ItemTable.quests[cand[i]].status==1 && (cand[i]<115))
				return true;

		return false;
	}

	/**
	 * True when a collected id below 115 either has status 3, or has status 2 and passes
	 * canComplete at this moment.
	 */
	public static boolean hasIndirectCandidate(int sceneId, int actorId)
	{
		int[] cand;
		int i;

		cand = BattleFormulas.collectCandidates(sceneId, actorId);
		if (cand[0]==1)
			return false;

		for (i = 1;i<cand[0];i ++)
			if ((cand[i]<115) && ((ItemTable.quests[cand[i]].status==3) || (ItemTable.quests[cand[i]].status==2 && ItemTable.canComplete(cand[i]))))
				return true;

		return false;
	}

	/**
	 * Builds a display string in which %n% breaks a line and %c1% ... %c% wraps a highlighted
	 * span. Status picks which blocks appear, and status 4 passes both of the conditions below.
	 */
	public static String describeQuest(int questId)
	{
		String s = "";
		// Because && binds tighter than ||, the claimed test applies only to status 3: statuses 0,
		// 1, 2 and 4 always enter, and status 3 enters only when claimed is 0.
		if (ItemTable.quests[questId].status==0 || ItemTable.quests[questId].status==1 || ItemTable.quests[questId].status==2
				|| ItemTable.quests[questId].status==3 && ItemTable.quests[questId].claimed==0 || ItemTable.quests[questId].status==4)
		{
			// questDescriptions is indexed from quest 50, so questId must be at least 50.
			s = "\u4efb\u52a1\u63cf\u8ff0\uff1a%n%" + Strings.questDescriptions[questId - 50];
			if (ItemTable.quests[questId].status!=4 && ItemTable.quests[questId].requiredItems!=null)
			{
				s = s + "%n%\u9700\u8981:";
				// Walks required items from the last to the first, so they print in reverse array
				// order.
				for (int i = ItemTable.quests[questId].requiredItems.length - 1; i >= 0; i--)
				{
					// line starts from the text so far and s is then replaced with line plus the
					// counts, so each required item adds exactly one line.
					String line = s + "%n%" + Strings.itemNames[ItemTable.quests[questId].requiredItems[i].id] + "  ";
					int owned = 0;
					if (ItemStore.items != null)
					{
						for (int j = ItemStore.items.length - 1; j >= 0; j--)
						{
							if (ActionEntry.compareById(ItemStore.items[j], ItemTable.quests[questId].requiredItems[i]) == 0)
							{
								// Stops at the first matching stack and caps the shown amount at
								// the requirement, so holding 7 of a required 5 shows 5/5.
								owned = Math.min(ItemStore.items[j].count, ItemTable.quests[questId].requiredItems[i].count);
								break;
							}
						}
					}
					s = line + owned + "/" + ItemTable.quests[questId].requiredItems[i].count;
					// Counts that meet the requirement get the highlighted fixed label after them.
					if (owned >= ItemTable.quests[questId].requiredItems[i].count)
						s = s + "%c1%\u5b8c\u6210%c%";
				}
			}
			// Adds a line break when the quest has any gold, experience or item reward.
			if (ItemTable.quests[questId].rewardGold > 0 || ItemTable.quests[questId].rewardExp > 0 || ItemTable.quests[questId].rewardMode != 0)
				s = s + "%n%";
			// Quest 51 also shows a counter taken from flags[81] out of 10 while in progress, or a
			// highlighted finished line once status is 3 and unclaimed.
			if (questId == 51)
			{
				if (ItemTable.quests[questId].status == 2)
					s = s + Strings.questGoals[1] + "%c1%" + ItemTable.flags[81] + "/" + 10 + "%c%";
				else if (ItemTable.quests[questId].status == 3 && ItemTable.quests[questId].claimed == 0)
					s = s + "%c1%" + Strings.questGoals[1] + "\u5b8c\u6210" + "%c%";
			}
		}
		// Reward lines appear for status 3 with claimed 1, or for status 4. A status 4 quest
		// therefore shows its description without the item needs, then its rewards.
		if (ItemTable.quests[questId].status == 3 && ItemTable.quests[questId].claimed == 1 || ItemTable.quests[questId].status == 4)
		{
			if (ItemTable.quests[questId].rewardGold > 0)
				s = s + "%n%\u91d1\u94b1\u5956\u52b1\uff1a    " + ItemTable.quests[questId].rewardGold;
			if (ItemTable.quests[questId].rewardExp > 0)
				s = s + "%n%\u7ecf\u9a8c\u5956\u52b1\uff1a    " + ItemTable.quests[questId].rewardExp;
			// With rewardMode 0 no item list follows, so the text ends after the gold and
			// experience lines.
			if (ItemTable.quests[questId].rewardMode == 0)
				return s;
			s = s + "%n%\u7269\u54c1\u5956\u52b1\uff1a";
			// rewardMode 2 adds one extra label line above the item list.
			if (ItemTable.quests[questId].rewardMode == 2)
				s = s + "%n%\u300e\u4efb\u9009\u4e00\u300f";
			for (int i = ItemTable.quests[questId].rewardItems.length - 1; i >= 0; i--)
			{
				short id = ItemTable.quests[questId].rewardItems[i].getBaseId();
				byte lev = ItemTable.quests[questId].rewardItems[i].getRefineLevel();
				// Refine level 1 prints just the name and count. Any other level prefixes +level,
				// so level 3 prints +3 before the name.
				if (lev == 1)
					s = s + "%n%" + Strings.itemNames[id] + "\u00d7" + ItemTable.quests[questId].rewardItems[i].count;
				else
					s = s + "%n%+" + lev + Strings.itemNames[id] + "\u00d7" + ItemTable.quests[questId].rewardItems[i].count;
			}
			return s;
		}
		// Statuses outside both conditions, such as status 3 with claimed other than 0 or 1, leave
		// s as it was first set.
		return s;
	}

	//	 以下是进行动画设置
	public static void applyStageConfig(Sprite spr)
	{
		// Each case sets a fixed set of fields by sprite id, and ids without a case are left
		// untouched. Ids 0 to 3 get direction 2 and speed 7. Ids 4 to 13 and 21 get opcode -8 and
		// trigger 5, and some of them also get a height and speed. Id 8 also gets wanderRange 60.
		switch (spr.spriteId)
		{	case 40:
				spr.height = 32;
				spr.speed = 4;
				break;
			case 0:
				spr.direction = 2;
				spr.speed = 7;
				break;
			case 1:
				spr.direction = 2;
				spr.speed = 7;
				break;
			case 2:
				spr.direction = 2;
				spr.speed = 7;
				break;
			case 3:
				spr.direction = 2;
				spr.speed = 7;
				break;
			case 4:
				spr.height = 32;
				spr.speed = 4;
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 5:
				spr.height = 16;
				spr.speed = 2;
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 6:
				spr.height = 16;
				spr.speed = 3;
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 7:
				spr.height = 16;
				spr.speed = 1;
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 8:
				spr.height = 48;
				spr.speed = 5;
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				spr.wanderRange = 60;
				break;
			case 9:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 10:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 11:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 12:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 13:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			case 21:
				spr.info.opcode = 0-8;
				spr.info.trigger = 5;
				break;
			default:
		}
	}

	public static int calcRequiredExp(int level)
	{
		// The requirement grows with the square of the level: level 1 needs 100 and level 5 needs
		// 100 + 120*5*4 = 2500.
		return 100+120*level*(level-1);
	}

	/**
	 * Returns 1 when the member is more than 20 levels above the foe. Otherwise each level of
	 * difference moves the multiplier by 5, so a foe above the member raises the reward.
	 */
	public static int calcExpReward(int memberLevel, int foeLevel, short foeId)
	{
		int exp=0;

		if (memberLevel-foeLevel>20) return 1;

		// Listed foe ids get the full amount and all others get half, before the member's level is
		// added. Member 10 against foe 12 gives 12*110 + 10 = 1330 in full, or 1320/2 + 10 = 670
		// halved.
		if (foeId==223 || foeId==227 || foeId==241 || foeId==244 || foeId==248 || foeId==254 || foeId==255 || foeId==262 || foeId==267)
			exp = foeLevel*(100-(memberLevel-foeLevel)*5)+memberLevel;
		else
			exp = foeLevel*(100-(memberLevel-foeLevel)*5)/2+memberLevel;
		return exp;
	}

	/**
	 * Kinds 0 and 1 score the member's attack against the enemy's defense, while kinds 2 and 3
	 * score the enemy's attack against the member's defense. Kinds 1 and 3 double the attacker's
	 * attack. Any other kind returns 0.
	 */
	public static int calcHitDamage(byte petNum, SpriteInstance enemy, byte hitKind, int power)
	{
		int damage = 0, margin;
		switch (hitKind)
		{	case 0:
				margin = ItemStore.attack[petNum] - enemy.defense;
				// The margin is floored at 1. With attack 80, defense 100 and power 5, kind 0
				// gives 8 + 1 + 5 = 14, and kind 1 gives 8 + 60 + 5 = 73.
				if (margin<1) margin = 1;
				damage = ItemStore.attack[petNum] *10/100 + margin + power ;
				break;
			case 1:
				margin = (ItemStore.attack[petNum]<<1) - enemy.defense;
				if (margin<1) margin = 1;
				damage = ItemStore.attack[petNum] *10/100 + margin + power ;
				break;
			case 2:
				margin = enemy.attack - ItemStore.defense[petNum];
				if (margin<1) margin = 1;
				damage = margin + power - ItemStore.defense[petNum] *10/100 ;
				// Incoming damage subtracts a tenth of the member's defense, so it is floored
				// again at 1 to keep every hit at least 1.
				if (damage < 1) damage = 1;
				break;
			case 3:
				margin = (enemy.attack<<1) - ItemStore.defense[petNum];
				if (margin<1) margin = 1;
				damage = margin + power - ItemStore.defense[petNum] *10/100 ;
				if (damage < 1) damage = 1;
				break;
		}
		return damage;
	}

	/**
	 * Each level i adds 10 + (i/10)*10, so levels 0 to 9 add 10 each and levels 10 to 19 add 20
	 * each. Level 12 gives 100 + 100 + 40 = 240.
	 */
	public static int calcHp(byte petNum)
	{
		int hp=100;
		int i;
		for(i=0;i<ItemStore.levels[petNum];i++)
			hp=hp+(i/10)*10+10;
		// Members 1, 2 and 3 are scaled by +20%, +10% and +40% before equipment is added, so card
		// bonuses are never scaled. Member 3 at 240 becomes 336.
		if(petNum==1)
			hp=hp+hp*20/100;
		else if(petNum==2)
			hp=hp+hp*10/100;
		else if (petNum==3)
			hp=hp+hp*40/100;
		i=0;
		// A slot value of -1 means that slot is empty. Slots 2 and 5 add their card's damage
		// field, and from refine 4 another damage*cost/100.
		if(ItemStore.equipment[petNum][2]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][2]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][2]].refineLevel>=4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][2]].damage*ItemStore.items[ItemStore.equipment[petNum][2]].cost/100;
		}
		if(ItemStore.equipment[petNum][5]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][5]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][5]].refineLevel>=4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][5]].damage*ItemStore.items[ItemStore.equipment[petNum][5]].cost/100;
		}
		return (hp+i);
	}

	public static int calcMp(byte petNum)
	{
		// The base is 100 plus 10 per level. Member 1 loses 10% and member 2 gains 20%, both
		// before any equipment is added.
		int mp=100+(ItemStore.levels[petNum])*10;
		if(petNum==1)
			mp=mp-mp*10/100;
		else if(petNum==2)
			mp=mp+mp*20/100;
		int i=0;
		if(ItemStore.equipment[petNum][0]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][0]].range;
			if(ItemStore.items[ItemStore.equipment[petNum][0]].refineLevel>= 4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][0]].range*ItemStore.items[ItemStore.equipment[petNum][0]].cost/100;
		}
		if(ItemStore.equipment[petNum][1]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][1]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][1]].refineLevel>=4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][1]].damage*ItemStore.items[ItemStore.equipment[petNum][1]].cost/100;
		}
		// Slot 5's range bonus unlocks at refine 7 using duration, while slots 0 and 1 unlock at
		// refine 4 using cost.
		if(ItemStore.equipment[petNum][5]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][5]].range;
			if (ItemStore.items[ItemStore.equipment[petNum][5]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][5]].range*ItemStore.items[ItemStore.equipment[petNum][5]].duration/100;
		}
		mp=mp+i;
		return mp;

	}

	public static int calcAttack(byte petNum)
	{
		// Attack is 10 per level with no base. Level 20 member 3 gets 200 + 80 = 280, while
		// members 1 and 2 get 180.
		int attack=(ItemStore.levels[petNum])*10;
		if(petNum==1)
			attack=attack-attack*10/100;
		else if(petNum==2)
			attack=attack-attack*10/100;
		else if (petNum==3)
			attack=attack+attack*40/100;
		int i=0;
		if(ItemStore.equipment[petNum][0]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][0]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][0]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][0]].damage*ItemStore.items[ItemStore.equipment[petNum][0]].duration/100;
		}
		if(ItemStore.equipment[petNum][3]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][3]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][3]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][3]].damage*ItemStore.items[ItemStore.equipment[petNum][3]].duration/100;
		}
		if(ItemStore.equipment[petNum][4]>-1)
		{
			// Slots 4 and 5 add nothing to attack unless the card is exactly at refine 10, when
			// its extra field is added.
			if(ItemStore.items[ItemStore.equipment[petNum][4]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][4]].extra;
		}
		if(ItemStore.equipment[petNum][5]>-1)
		{	if(ItemStore.items[ItemStore.equipment[petNum][5]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][5]].extra;
		}

		attack=attack+i;
		return attack;

	}

	public static int calcDefense(byte petNum)
	{
		// Uses the same per-level curve as calcHp but starts from 50, then scales member 1 by
		// +20%, member 2 by -10% and member 3 by +30%.
		int defense=50;
		int i;
		for(i=0;i<ItemStore.levels[petNum];i++)
			defense=defense+(i/10)*10+10;
		if(petNum==1)
			defense=defense+defense*20/100;
		else if(petNum==2)
			defense=defense-defense*10/100;
		else if(petNum==3)
			defense=defense+defense*30/100;
		i=0;
		if(ItemStore.equipment[petNum][1]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][1]].range;
			if(ItemStore.items[ItemStore.equipment[petNum][1]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][1]].range*ItemStore.items[ItemStore.equipment[petNum][1]].duration/100;
		}
		if(ItemStore.equipment[petNum][2]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][2]].range;
			if(ItemStore.items[ItemStore.equipment[petNum][2]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][2]].range*ItemStore.items[ItemStore.equipment[petNum][2]].duration/100;
		}
		// Slots 3 and 4 unlock their percentage bonus at refine 4 using cost; slots 1 and 2 unlock
		// it at refine 7 using duration.
		if(ItemStore.equipment[petNum][3]>-1)
		{
			i=i+ItemStore.items[ItemStore.equipment[petNum][3]].range;
			if(ItemStore.items[ItemStore.equipment[petNum][3]].refineLevel>=4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][3]].range*ItemStore.items[ItemStore.equipment[petNum][3]].cost/100;
		}
		if(ItemStore.equipment[petNum][4]>-1)
		{
			i =i+ItemStore.items[ItemStore.equipment[petNum][4]].damage;
			if(ItemStore.items[ItemStore.equipment[petNum][4]].refineLevel>=4)
				i=i+ItemStore.items[ItemStore.equipment[petNum][4]].damage*ItemStore.items[ItemStore.equipment[petNum][4]].cost/100;
		}
		defense=defense+i;
		return defense;

	}

	public static int calcCrit(byte petNum)
	{
		// Integer division makes the level term grow by 1 every 5 levels, so level 12 gives 10 +
		// 240/100 = 12.
		int crit=10+ItemStore.levels[petNum]*20/100;
		int i=0;
		if(ItemStore.equipment[petNum][1]>-1)
		{
			if(ItemStore.items[ItemStore.equipment[petNum][1]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][1]].extra;
		}
		if(ItemStore.equipment[petNum][2]>-1)
		{
			if(ItemStore.items[ItemStore.equipment[petNum][2]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][2]].extra;
		}
		if(ItemStore.equipment[petNum][4]>-1)
		{	i =i+ItemStore.items[ItemStore.equipment[petNum][4]].range;
			if(ItemStore.items[ItemStore.equipment[petNum][4]].refineLevel>=7)
				i=i+ItemStore.items[ItemStore.equipment[petNum][4]].range*ItemStore.items[ItemStore.equipment[petNum][4]].duration/100;
		}
		crit=crit+i;
		return crit;
	}

	public static int calcDodge(byte petNum)
	{
		// Uses the same base as calcCrit; only cards at exactly refine 10 in slots 0 and 3 add to
		// dodge.
		int dodge=10+ItemStore.levels[petNum]*20/100;
		int i=0;
		if(ItemStore.equipment[petNum][0]>-1)
		{
			if(ItemStore.items[ItemStore.equipment[petNum][0]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][0]].extra;
		}
		if(ItemStore.equipment[petNum][3]>-1)
		{
			if(ItemStore.items[ItemStore.equipment[petNum][3]].refineLevel==10)
				i=i+ItemStore.items[ItemStore.equipment[petNum][3]].extra;
		}
		dodge=dodge+i;
		return dodge;

	}

	public static void fuseCards(ActionEntry big,ActionEntry small)
	{
		short id=big.getBaseId();
		// The fused id encodes the base id and the new level. Base 5 at refine 2 gives 5*9 + 200 +
		// 3 = 248.
		int fusedId=(id*9+200)+(big.refineLevel+1);
		byte lev=(byte)(big.refineLevel+1);
		// Damage and range grow by one step per refine level held by the big card, so the result
		// carries the stats of the next level.
		int dmg=GameData.statTable[id][3]+big.refineLevel*GameData.statTable[id][5];
		int range=GameData.statTable[id][4]+big.refineLevel*GameData.statTable[id][6];
		int cost=0;
		int duration=0;
		int extra=0;
		// Cost, duration and extra are set only past refine 4, 7 and exactly 10 of the big card,
		// and stay 0 otherwise.
		if(big.refineLevel>=4)
			cost=GameData.statTable[id][7];
		if(big.refineLevel>=7)
			duration=GameData.statTable[id][8];
		if(big.refineLevel==10)
			extra=GameData.statTable[id][9];
		byte ownable=(byte) GameData.statTable[id][10];
		ActionEntry fused=new ActionEntry((short)fusedId,(byte) 1,lev,dmg,range,cost,duration,extra,ownable);
		// The fee is indexed by refine level minus one, so a level 1 card pays fusionCosts[0]. The
		// fused card is built before the two inputs are removed, because its fields are read from
		// big.
		ItemStore.gold=ItemStore.gold-GameData.fusionCosts[big.refineLevel-1];
		ItemStore.removeItem(big,1);
		ItemStore.removeItem(small,1);
		ItemStore.addItem(fused);
	}

	public static boolean isFusionValid(ActionEntry big,ActionEntry small)
	{

		// The small card's id must match the big card's level band: 79 for levels up to 3, 80 for
		// 4 to 6, and 81 for 7 to 10.
		if (big.refineLevel<=3 && small.id==79 ||
				big.refineLevel>=4 && big.refineLevel<=6 && small.id==80 ||
				big.refineLevel>=7 && big.refineLevel<=10 && small.id==81)
			return true;
		else return false;
	}

	public static void refreshCardStats(ActionEntry card)
	{
		// Rereads the level from the card's id, then recomputes damage and range from that base
		// id's statTable row. Cost, duration and extra are written only once their thresholds are
		// met and otherwise keep their earlier values.
		card.refineLevel=card.getRefineLevel();
		card.damage=GameData.statTable[card.getBaseId()][3]+(card.refineLevel-1)*GameData.statTable[card.getBaseId()][5];
		card.range=GameData.statTable[card.getBaseId()][4]+(card.refineLevel-1)*GameData.statTable[card.getBaseId()][6];
		if(card.refineLevel>=4)
			card.cost=GameData.statTable[card.getBaseId()][7];
		if(card.refineLevel>=7)
			card.duration=GameData.statTable[card.getBaseId()][8];
		if(card.refineLevel==10)
			card.extra=GameData.statTable[card.getBaseId()][9];
		card.requiredLevel=(byte) GameData.statTable[card.getBaseId()][10];
	}

	public static int rollGold(short foeId)
	{
		// dropTable rows start at foe 220, so foeId must be at least 220. Columns 0 and 1 bound
		// the gold roll.
		return Drawing.randomInRange(GameData.dropTable[foeId-220][0],GameData.dropTable[foeId-220][1]);
	}

	//根据敌人编号及概率返回小卡
	public static ActionEntry randomSmallDrop(short foeId)
	{
		ActionEntry drop=null;
		int roll,i,k;
		roll=Drawing.randomIndex(100);
		// Foes from 268 up get roll 100, which fails the test below, so they never give a small
		// card.
		if (foeId>=268) roll=100;
		if(roll<25)
		{
			i=2;
			// Scans from column 2 up to the first value of 200 or more. The pick is then made only
			// among the columns before it, which are the small-card ids.
			while(i<GameData.dropTable[foeId-220].length)
			{
				if(GameData.dropTable[foeId-220][i]>=200)
					break;
				i++;
			}
			k=Drawing.randomInRange(2,i-1);
			drop= new ActionEntry((short)GameData.dropTable[foeId-220][k],(byte)1);
		}
		return drop;
	}

	//根据敌人编号及概率返回大卡
	public static ActionEntry randomDrop(short foeId)
	{
		ActionEntry drop=null;
		int roll,i,j,k;
		roll=Drawing.randomIndex(1000);
		// Foes from 268 up get roll 0, so they always drop; other foes drop only when the roll is
		// below 5.
		if (foeId>=268) roll=0;
		if(roll<5)
		{
			i=2;
			j=2;
			// i stops at the first column holding a value above 200, then j runs on to the row's
			// length. k is therefore picked from that column to the end of the row.
			while(j<GameData.dropTable[foeId-220].length)
			{
				if(GameData.dropTable[foeId-220][i]>200)
					j++;
				else
				{	i++;
					j=i;
				}
			}
			k=Drawing.randomInRange(i,j-1);
			drop= new ActionEntry((short)GameData.dropTable[foeId-220][k],(byte) 1);
			// The first entry is built only to read the level and base id from the chosen table
			// id. It is then replaced by one that carries the stats for that level.
			byte lev=drop.getRefineLevel();
			short id=drop.getBaseId();
			int dmg=GameData.statTable[id][3]+(lev-1)*GameData.statTable[id][5];
			int range=GameData.statTable[id][4]+(lev-1)*GameData.statTable[id][6];
			int cost=0;
			int duration=0;
			int extra=0;
			if(lev>=4)
				cost=GameData.statTable[id][7];
			if(lev>=7)
				duration=GameData.statTable[id][8];
			if(lev==10)
				extra=GameData.statTable[id][9];
			byte ownable=(byte) GameData.statTable[id][10];
			drop= new ActionEntry((short)GameData.dropTable[foeId-220][k],(byte) 1,lev,dmg,range,cost,duration,extra,ownable);
		}
		return drop;
	}

	public static ActionEntry stageDrop(short foeId)
	{
		ActionEntry drop=null;
		int roll;
		// Foes 268 to 277 always give a fixed card, 80 or 81, with a second argument of 1, 2 or 3,
		// and every foe from 278 up gives 81. Lower foes get card 79 only when the roll is below
		// 5.
		if(foeId==268) drop= new ActionEntry((short)80,(byte) 1);
		else if(foeId==269) drop= new ActionEntry((short)80,(byte) 2);
		else if(foeId==270) drop= new ActionEntry((short)80,(byte) 3);
		else if(foeId==271) drop= new ActionEntry((short)80,(byte) 2);
		else if(foeId==272) drop= new ActionEntry((short)81,(byte) 1);
		else if(foeId==273) drop= new ActionEntry((short)81,(byte) 1);
		else if(foeId==274) drop= new ActionEntry((short)81,(byte) 2);
		else if(foeId==275) drop= new ActionEntry((short)81,(byte) 1);
		else if(foeId==276) drop= new ActionEntry((short)81,(byte) 2);
		else if(foeId==277) drop= new ActionEntry((short)81,(byte) 1);
		else if(foeId>=278) drop= new ActionEntry((short)81,(byte) 1);
		else
		{	roll=Drawing.randomIndex(1000);
			if(roll<5)
				drop=new ActionEntry((short)79,(byte)1);
		}
		return drop;
	}

	public static ActionEntry randomMaterialCard()
	{
		ActionEntry card=null;
		int i;
		// Drops only when randomIndex(1000) returns 0. The card id is then 73 plus randomIndex(6).
		if((i=Drawing.randomIndex(1000))<1)
		{	i=Drawing.randomIndex(6);
			card=new ActionEntry((short)(73+i),(byte)1);
		}
		return card;
	}

	public static int[] applyConsumable(ActionEntry item,byte member,boolean apply)
	{
		// gain[0] is the HP amount and gain[1] the MP amount. With apply false, nothing changes
		// and the caller gets a preview.
		int[] gain=new int[2];
		switch(item.id)
		{
			case 59:
			case 60:
				// Ids 59 and 60 restore a flat HP value from statTable column 3. Ids 61 and 62
				// restore that many percent of max HP, so 25 with max HP 400 gives 100.
				gain[0]=GameData.statTable[item.id][3];
				// The new value is capped at the maximum, but gain still reports the full amount,
				// even when less was actually restored.
				if(apply) ItemStore.hp[member]=Math.min(ItemStore.hp[member]+gain[0],ItemStore.maxHp[member]);
				break;
			case 61:
			case 62:
				gain[0]=(ItemStore.maxHp[member]*GameData.statTable[item.id][3]/100);
				if(apply) ItemStore.hp[member]=Math.min(ItemStore.hp[member]+gain[0],ItemStore.maxHp[member]);
				break;
			case 63:
			case 64:
				gain[1]=GameData.statTable[item.id][3];
				if(apply) ItemStore.mp[member]=Math.min(ItemStore.mp[member]+gain[1],ItemStore.maxMp[member]);
				break;
			case 65:
			case 66:
				gain[1]=(ItemStore.maxMp[member]*GameData.statTable[item.id][3]/100);
				if(apply)	ItemStore.mp[member]=Math.min(ItemStore.mp[member]+gain[1],ItemStore.maxMp[member]);
				break;
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
				// Ids 67 to 72 restore the same percentage of both max HP and max MP. Any id
				// without a case returns {0, 0}.
				gain[0]=(ItemStore.maxHp[member]*GameData.statTable[item.id][3]/100);
				if(apply)	ItemStore.hp[member]=Math.min(ItemStore.hp[member]+gain[0],ItemStore.maxHp[member]);
				gain[1]=(ItemStore.maxMp[member]*GameData.statTable[item.id][3]/100);
				if(apply)	ItemStore.mp[member]=Math.min(ItemStore.mp[member]+gain[1],ItemStore.maxMp[member]);
				break;
		}
		return gain;
	}
}
