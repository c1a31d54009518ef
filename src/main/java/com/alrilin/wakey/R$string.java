/*
 * Maps string resource names to the int IDs that Android string lookups such as Context.getString
 * and Resources.getString take, so callers pass a field instead of a bare number. The class has
 * only public static final int constants and no methods or mutable state, so it needs no setup and
 * no call order. Every value starts with 0x7f0e, and the low 16 bits rise by exactly one per
 * declaration, from 0x0000 up to 0x0172. The declarations follow the character-code order of the
 * names, so a field's number equals the count of names that sort before it. A value only means
 * something against the string table packaged with the same build.
 */
package com.alrilin.wakey;

/**
 * Being final with only constant fields, the class cannot be subclassed and holds nothing per
 * instance. Each field is a compile-time constant, so javac copies its value into every class that
 * reads it. A value changed here reaches those readers only after they are recompiled as well;
 * until then they keep passing the old ID to string lookups.
 */
public final class R$string {
    /**
     * IDs follow the Android 0xPPTTEEEE layout. For this first entry the package byte is 0x7f, the
     * type byte is 0x0e, and the entry index is 0x0000. That makes it entry 0 of this string
     * table.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0000;
    public static final int abc_action_bar_up_description = 0x7f0e0001;
    public static final int abc_action_menu_overflow_description = 0x7f0e0002;
    public static final int abc_action_mode_done = 0x7f0e0003;
    /**
     * This entry shows how the ordering works. abc_activity_chooser_view_see_all gets 0x0004 and
     * abc_activitychooserview_choose_application gets 0x0005, because at the first difference '_'
     * (0x5F) has a lower character code than 'c' (0x63). Throughout the listing, digits sort
     * before uppercase letters, uppercase letters before '_', and '_' before lowercase letters.
     */
    public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
    /**
     * Adjacent IDs such as these two (0x0006 and 0x0007) are still separate entries. Nothing in
     * the class defines arithmetic from one to the other, so each should be read through its own
     * field.
     */
    public static final int abc_capital_off = 0x7f0e0006;
    public static final int abc_capital_on = 0x7f0e0007;
    /**
     * The nine abc_menu_..._shortcut_label names sort by the word after menu_: alt, ctrl, delete,
     * enter, function, meta, shift, space, sym. That gives alt 0x0008 and sym 0x0010, one apart
     * each.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f0e0008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0009;
    public static final int abc_menu_delete_shortcut_label = 0x7f0e000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f0e000b;
    public static final int abc_menu_function_shortcut_label = 0x7f0e000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f0e000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f0e000e;
    public static final int abc_menu_space_shortcut_label = 0x7f0e000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f0e0010;
    public static final int abc_prepend_shortcut_label = 0x7f0e0011;
    /**
     * abc_search_hint sorts ahead of the five abc_searchview_ names because the '_' after "search"
     * is below 'v'. That gives the hint 0x0012 and the searchview group 0x0013 through 0x0017.
     */
    public static final int abc_search_hint = 0x7f0e0012;
    public static final int abc_searchview_description_clear = 0x7f0e0013;
    public static final int abc_searchview_description_query = 0x7f0e0014;
    public static final int abc_searchview_description_search = 0x7f0e0015;
    public static final int abc_searchview_description_submit = 0x7f0e0016;
    public static final int abc_searchview_description_voice = 0x7f0e0017;
    public static final int abc_shareactionprovider_share_with = 0x7f0e0018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0019;
    public static final int abc_toolbar_collapse_description = 0x7f0e001a;
    /**
     * Each agc_ name ends in a 64-character uppercase hexadecimal suffix, and the group is ordered
     * by that suffix, digits before A to F. It runs from 0x7f0e001b to 0x7f0e0056, which is 60
     * entries. The names carry no readable meaning, so code must refer to them by exact field
     * name.
     */
    public static final int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f0e001b;
    public static final int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f0e001c;
    public static final int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f0e001d;
    public static final int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f0e001e;
    public static final int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f0e001f;
    public static final int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f0e0020;
    public static final int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f0e0021;
    public static final int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f0e0022;
    public static final int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f0e0023;
    public static final int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f0e0024;
    public static final int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f0e0025;
    public static final int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f0e0026;
    public static final int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f0e0027;
    public static final int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f0e0028;
    public static final int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f0e0029;
    public static final int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f0e002a;
    public static final int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f0e002b;
    public static final int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f0e002c;
    public static final int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f0e002d;
    public static final int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f0e002e;
    public static final int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f0e002f;
    public static final int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f0e0030;
    public static final int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f0e0031;
    public static final int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f0e0032;
    public static final int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f0e0033;
    public static final int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f0e0034;
    public static final int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f0e0035;
    public static final int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f0e0036;
    public static final int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f0e0037;
    public static final int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f0e0038;
    public static final int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f0e0039;
    public static final int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f0e003a;
    public static final int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f0e003b;
    public static final int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f0e003c;
    public static final int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f0e003d;
    public static final int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f0e003e;
    public static final int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f0e003f;
    public static final int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f0e0040;
    public static final int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f0e0041;
    public static final int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f0e0042;
    public static final int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f0e0043;
    public static final int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f0e0044;
    public static final int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f0e0045;
    public static final int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f0e0046;
    public static final int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f0e0047;
    public static final int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f0e0048;
    public static final int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f0e0049;
    public static final int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f0e004a;
    public static final int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f0e004b;
    public static final int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f0e004c;
    public static final int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f0e004d;
    public static final int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f0e004e;
    public static final int agc_D18A409D937E7395A535D95511BE5382F7012A3CFF799D511F500263A2EDBB6C = 0x7f0e004f;
    public static final int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f0e0050;
    public static final int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f0e0051;
    public static final int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f0e0052;
    public static final int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f0e0053;
    public static final int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f0e0054;
    public static final int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f0e0055;
    /**
     * This is the last agc_ entry, at 0x0056. The agc_plugin_ group starts right after it, because
     * 'p' has a higher character code than any uppercase hex digit that can follow "agc_".
     */
    public static final int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f0e0056;
    /**
     * The agc_plugin_ group runs from 0x7f0e0057 to 0x7f0e0090, which is 58 entries. 56 suffixes
     * appear under both prefixes. The agc_ group has four suffixes with no agc_plugin_ twin, and
     * this group has two with no agc_ twin. Code that builds one name from the other therefore
     * cannot count on a match existing.
     */
    public static final int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f0e0057;
    public static final int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f0e0058;
    public static final int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f0e0059;
    public static final int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f0e005a;
    public static final int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f0e005b;
    public static final int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f0e005c;
    /**
     * This suffix is one of the two in this group with no plain agc_ counterpart. Its neighbours
     * on either side do have counterparts.
     */
    public static final int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 0x7f0e005d;
    public static final int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f0e005e;
    public static final int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f0e005f;
    public static final int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f0e0060;
    public static final int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f0e0061;
    public static final int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f0e0062;
    public static final int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f0e0063;
    public static final int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f0e0064;
    public static final int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f0e0065;
    public static final int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f0e0066;
    public static final int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f0e0067;
    public static final int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f0e0068;
    public static final int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f0e0069;
    public static final int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f0e006a;
    public static final int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f0e006b;
    public static final int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f0e006c;
    public static final int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f0e006d;
    public static final int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f0e006e;
    public static final int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f0e006f;
    public static final int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f0e0070;
    public static final int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f0e0071;
    public static final int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f0e0072;
    public static final int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f0e0073;
    public static final int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f0e0074;
    public static final int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f0e0075;
    public static final int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f0e0076;
    public static final int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f0e0077;
    public static final int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f0e0078;
    public static final int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f0e0079;
    public static final int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f0e007a;
    public static final int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f0e007b;
    public static final int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f0e007c;
    public static final int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f0e007d;
    public static final int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f0e007e;
    public static final int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f0e007f;
    public static final int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f0e0080;
    public static final int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f0e0081;
    public static final int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f0e0082;
    public static final int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f0e0083;
    public static final int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f0e0084;
    public static final int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f0e0085;
    public static final int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f0e0086;
    public static final int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f0e0087;
    public static final int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f0e0088;
    public static final int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f0e0089;
    public static final int agc_plugin_D18A409D937E7395A535D95511BE5382F7012A3CFF799D511F500263A2EDBB6C = 0x7f0e008a;
    /**
     * This is the second agc_plugin_ suffix that has no agc_ counterpart. It sits between the
     * D18A... and E0F2... entries, where the agc_ group instead has a D961... entry.
     */
    public static final int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 0x7f0e008b;
    public static final int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f0e008c;
    public static final int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f0e008d;
    public static final int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f0e008e;
    public static final int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f0e008f;
    public static final int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f0e0090;
    /**
     * androidx_startup (0x0091, entry 145) follows every agc_plugin_ name because the second
     * letters compare 'n' against 'g'. It precedes app_name because 'n' is below 'p'.
     */
    public static final int androidx_startup = 0x7f0e0091;
    /**
     * Worked example: 0x7f0e0092 splits into package 0x7f, type 0x0e and index 0x0092. The index
     * is 146, so exactly 146 names sort before app_name.
     */
    public static final int app_name = 0x7f0e0092;
    /**
     * The seven call_notification_ entries run from 0x0093 to 0x0099. answer_action precedes
     * answer_video_action because 'a' sorts below 'v' right after "answer_".
     */
    public static final int call_notification_answer_action = 0x7f0e0093;
    public static final int call_notification_answer_video_action = 0x7f0e0094;
    public static final int call_notification_decline_action = 0x7f0e0095;
    public static final int call_notification_hang_up_action = 0x7f0e0096;
    public static final int call_notification_incoming_text = 0x7f0e0097;
    public static final int call_notification_ongoing_text = 0x7f0e0098;
    public static final int call_notification_screening_text = 0x7f0e0099;
    /**
     * The common_google_play_services_ names take 0x009a through 0x00a8, which is fifteen entries.
     * Within the group, update_ names come before updating_text because 'e' is below 'i'.
     * unknown_issue comes before unsupported_text because 'k' is below 's'.
     */
    public static final int common_google_play_services_enable_button = 0x7f0e009a;
    public static final int common_google_play_services_enable_text = 0x7f0e009b;
    public static final int common_google_play_services_enable_title = 0x7f0e009c;
    public static final int common_google_play_services_install_button = 0x7f0e009d;
    public static final int common_google_play_services_install_text = 0x7f0e009e;
    public static final int common_google_play_services_install_title = 0x7f0e009f;
    public static final int common_google_play_services_notification_channel_name = 0x7f0e00a0;
    public static final int common_google_play_services_notification_ticker = 0x7f0e00a1;
    public static final int common_google_play_services_unknown_issue = 0x7f0e00a2;
    public static final int common_google_play_services_unsupported_text = 0x7f0e00a3;
    public static final int common_google_play_services_update_button = 0x7f0e00a4;
    public static final int common_google_play_services_update_text = 0x7f0e00a5;
    public static final int common_google_play_services_update_title = 0x7f0e00a6;
    public static final int common_google_play_services_updating_text = 0x7f0e00a7;
    public static final int common_google_play_services_wear_update_text = 0x7f0e00a8;
    public static final int common_open_on_phone = 0x7f0e00a9;
    public static final int common_signin_button_text = 0x7f0e00aa;
    public static final int common_signin_button_text_long = 0x7f0e00ab;
    /**
     * A name that is a prefix of another always sorts first. That is why copy is 0x00ac and
     * copy_toast_msg is 0x00ad, and the same holds for pairs like live_in_loading and
     * live_in_loading_failed further down.
     */
    public static final int copy = 0x7f0e00ac;
    public static final int copy_toast_msg = 0x7f0e00ad;
    public static final int expand_button_title = 0x7f0e00ae;
    public static final int fallback_menu_item_copy_link = 0x7f0e00af;
    public static final int fallback_menu_item_open_in_browser = 0x7f0e00b0;
    public static final int fallback_menu_item_share_link = 0x7f0e00b1;
    /**
     * The seven hms_ entries occupy 0x00b2 through 0x00b8. hms_bindfaildlg_message precedes
     * hms_bindfaildlg_title, and hms_push_channel precedes hms_spoof_hints, purely by character
     * order.
     */
    public static final int hms_apk_not_installed_hints = 0x7f0e00b2;
    public static final int hms_bindfaildlg_message = 0x7f0e00b3;
    public static final int hms_bindfaildlg_title = 0x7f0e00b4;
    public static final int hms_confirm = 0x7f0e00b5;
    public static final int hms_is_spoof = 0x7f0e00b6;
    public static final int hms_push_channel = 0x7f0e00b7;
    public static final int hms_spoof_hints = 0x7f0e00b8;
    public static final int live_in_loading = 0x7f0e00b9;
    public static final int live_in_loading_failed = 0x7f0e00ba;
    /**
     * not_set is entry 0x00bb, or 187. Like every field here, it is an ID to pass to a string
     * lookup, not the text itself.
     */
    public static final int not_set = 0x7f0e00bb;
    public static final int preference_copied = 0x7f0e00bc;
    public static final int push_cat_body = 0x7f0e00bd;
    public static final int push_cat_head = 0x7f0e00be;
    public static final int search_menu_title = 0x7f0e00bf;
    /**
     * This field holds only the resource ID 0x7f0e00c0. Whatever text the entry carries is read at
     * run time from the packaged table through a string lookup, like any other ID in this class.
     * It sorts after search_menu_title because 'a' is below 'c' at the third letter.
     */
    public static final int security_public_key = 0x7f0e00c0;
    public static final int status_bar_notification_info_overflow = 0x7f0e00c1;
    public static final int summary_collapsed_preference_list = 0x7f0e00c2;
    /**
     * system_default_channel (0x00c3) is the last name before the tt_ group. "sy" sorts after "st"
     * and "su", which places it after status_bar_notification_info_overflow and
     * summary_collapsed_preference_list.
     */
    public static final int system_default_channel = 0x7f0e00c3;
    /**
     * The tt_ group is the largest here, running from 0x00c4 to 0x0170, which is 173 entries.
     * tt_00_00 leads it because digits sort before any letter.
     */
    public static final int tt_00_00 = 0x7f0e00c4;
    public static final int tt_ad = 0x7f0e00c5;
    public static final int tt_ad_logo_txt = 0x7f0e00c6;
    public static final int tt_agg_page_close = 0x7f0e00c7;
    public static final int tt_app_name = 0x7f0e00c8;
    public static final int tt_app_privacy_dialog_title = 0x7f0e00c9;
    /**
     * The tt_appdownloader_ names run from 0x00ca to 0x00fa, which is 49 entries. They sort after
     * tt_app_privacy_dialog_title because '_' is below 'd' after "tt_app".
     */
    public static final int tt_appdownloader_button_cancel_download = 0x7f0e00ca;
    public static final int tt_appdownloader_button_queue_for_wifi = 0x7f0e00cb;
    public static final int tt_appdownloader_button_start_now = 0x7f0e00cc;
    public static final int tt_appdownloader_download_percent = 0x7f0e00cd;
    public static final int tt_appdownloader_download_remaining = 0x7f0e00ce;
    public static final int tt_appdownloader_download_unknown_title = 0x7f0e00cf;
    public static final int tt_appdownloader_duration_hours = 0x7f0e00d0;
    public static final int tt_appdownloader_duration_minutes = 0x7f0e00d1;
    public static final int tt_appdownloader_duration_seconds = 0x7f0e00d2;
    public static final int tt_appdownloader_jump_unknown_source = 0x7f0e00d3;
    public static final int tt_appdownloader_label_cancel = 0x7f0e00d4;
    public static final int tt_appdownloader_label_cancel_directly = 0x7f0e00d5;
    public static final int tt_appdownloader_label_ok = 0x7f0e00d6;
    public static final int tt_appdownloader_label_reserve_wifi = 0x7f0e00d7;
    public static final int tt_appdownloader_notification_download = 0x7f0e00d8;
    public static final int tt_appdownloader_notification_download_complete_open = 0x7f0e00d9;
    /**
     * notification_download_complete_with_install (0x00da) precedes ..._without_install (0x00db),
     * because after "with" the '_' sorts below 'o'.
     */
    public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f0e00da;
    public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f0e00db;
    public static final int tt_appdownloader_notification_download_continue = 0x7f0e00dc;
    public static final int tt_appdownloader_notification_download_delete = 0x7f0e00dd;
    public static final int tt_appdownloader_notification_download_failed = 0x7f0e00de;
    public static final int tt_appdownloader_notification_download_install = 0x7f0e00df;
    public static final int tt_appdownloader_notification_download_open = 0x7f0e00e0;
    public static final int tt_appdownloader_notification_download_pause = 0x7f0e00e1;
    public static final int tt_appdownloader_notification_download_restart = 0x7f0e00e2;
    public static final int tt_appdownloader_notification_download_resume = 0x7f0e00e3;
    public static final int tt_appdownloader_notification_download_space_failed = 0x7f0e00e4;
    public static final int tt_appdownloader_notification_download_waiting_net = 0x7f0e00e5;
    public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f0e00e6;
    /**
     * tt_appdownloader_notification_downloading (0x00e7) comes after every notification_download_
     * name. At the point where the names differ, '_' sorts below 'i'.
     */
    public static final int tt_appdownloader_notification_downloading = 0x7f0e00e7;
    public static final int tt_appdownloader_notification_install_finished_open = 0x7f0e00e8;
    public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f0e00e9;
    public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f0e00ea;
    public static final int tt_appdownloader_notification_no_internet_error = 0x7f0e00eb;
    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f0e00ec;
    public static final int tt_appdownloader_notification_paused_in_background = 0x7f0e00ed;
    public static final int tt_appdownloader_notification_pausing = 0x7f0e00ee;
    public static final int tt_appdownloader_notification_prepare = 0x7f0e00ef;
    public static final int tt_appdownloader_notification_request_btn_no = 0x7f0e00f0;
    public static final int tt_appdownloader_notification_request_btn_yes = 0x7f0e00f1;
    public static final int tt_appdownloader_notification_request_message = 0x7f0e00f2;
    public static final int tt_appdownloader_notification_request_title = 0x7f0e00f3;
    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f0e00f4;
    public static final int tt_appdownloader_resume_in_wifi = 0x7f0e00f5;
    public static final int tt_appdownloader_tip = 0x7f0e00f6;
    public static final int tt_appdownloader_wifi_recommended_body = 0x7f0e00f7;
    public static final int tt_appdownloader_wifi_recommended_title = 0x7f0e00f8;
    public static final int tt_appdownloader_wifi_required_body = 0x7f0e00f9;
    public static final int tt_appdownloader_wifi_required_title = 0x7f0e00fa;
    /**
     * tt_application_detail (0x00fb) follows the whole appdownloader group, because "appd" sorts
     * below "appl".
     */
    public static final int tt_application_detail = 0x7f0e00fb;
    public static final int tt_auto_play_cancel_text = 0x7f0e00fc;
    public static final int tt_cancel = 0x7f0e00fd;
    public static final int tt_change_other = 0x7f0e00fe;
    public static final int tt_click_replay = 0x7f0e00ff;
    /**
     * tt_comment_num, tt_comment_num_backup and tt_comment_score take 0x0100 to 0x0102. They come
     * before tt_common_download_app_detail because "comme" sorts below "commo".
     */
    public static final int tt_comment_num = 0x7f0e0100;
    public static final int tt_comment_num_backup = 0x7f0e0101;
    public static final int tt_comment_score = 0x7f0e0102;
    public static final int tt_common_download_app_detail = 0x7f0e0103;
    public static final int tt_common_download_app_privacy = 0x7f0e0104;
    public static final int tt_common_download_cancel = 0x7f0e0105;
    public static final int tt_confirm_download = 0x7f0e0106;
    public static final int tt_confirm_download_have_app_name = 0x7f0e0107;
    public static final int tt_dislike_comment_hint = 0x7f0e0108;
    public static final int tt_dislike_feedback_repeat = 0x7f0e0109;
    public static final int tt_dislike_feedback_success = 0x7f0e010a;
    public static final int tt_dislike_header_tv_back = 0x7f0e010b;
    public static final int tt_dislike_header_tv_title = 0x7f0e010c;
    public static final int tt_dislike_other_suggest = 0x7f0e010d;
    public static final int tt_dislike_other_suggest_out = 0x7f0e010e;
    public static final int tt_dislike_submit = 0x7f0e010f;
    public static final int tt_download = 0x7f0e0110;
    public static final int tt_download_finish = 0x7f0e0111;
    public static final int tt_ecomm_page_reward_acquire = 0x7f0e0112;
    public static final int tt_ecomm_page_reward_slide_tip = 0x7f0e0113;
    public static final int tt_ecomm_page_reward_tip = 0x7f0e0114;
    public static final int tt_ensure_exit = 0x7f0e0115;
    public static final int tt_feedback = 0x7f0e0116;
    public static final int tt_full_screen_skip_tx = 0x7f0e0117;
    public static final int tt_image_download_apk = 0x7f0e0118;
    public static final int tt_install = 0x7f0e0119;
    public static final int tt_label_cancel = 0x7f0e011a;
    public static final int tt_label_ok = 0x7f0e011b;
    public static final int tt_live_back_btn = 0x7f0e011c;
    public static final int tt_live_fans_text = 0x7f0e011d;
    public static final int tt_live_feed_btn = 0x7f0e011e;
    public static final int tt_live_feed_logo = 0x7f0e011f;
    public static final int tt_live_finish = 0x7f0e0120;
    public static final int tt_live_full_reward_btn = 0x7f0e0121;
    public static final int tt_live_loading_btn = 0x7f0e0122;
    public static final int tt_live_loading_text = 0x7f0e0123;
    public static final int tt_live_watch_text = 0x7f0e0124;
    public static final int tt_logo_cn = 0x7f0e0125;
    public static final int tt_logo_en = 0x7f0e0126;
    /**
     * The twelve tt_mediation_ entries run from 0x0127 to 0x0132. Note that
     * tt_mediation_request_permission_descript_* and tt_request_permission_descript_* are distinct
     * names with distinct IDs, even though their tails match.
     */
    public static final int tt_mediation_format_adapter_name = 0x7f0e0127;
    public static final int tt_mediation_format_error_msg = 0x7f0e0128;
    public static final int tt_mediation_format_no_ad_error_msg = 0x7f0e0129;
    public static final int tt_mediation_format_setting_error_msg = 0x7f0e012a;
    public static final int tt_mediation_format_show_success_msg = 0x7f0e012b;
    public static final int tt_mediation_format_success_msg = 0x7f0e012c;
    public static final int tt_mediation_label_cancel = 0x7f0e012d;
    public static final int tt_mediation_label_ok = 0x7f0e012e;
    public static final int tt_mediation_permission_denied = 0x7f0e012f;
    public static final int tt_mediation_request_permission_descript_external_storage = 0x7f0e0130;
    public static final int tt_mediation_request_permission_descript_location = 0x7f0e0131;
    public static final int tt_mediation_request_permission_descript_read_phone_state = 0x7f0e0132;
    public static final int tt_no_network = 0x7f0e0133;
    public static final int tt_open_app_detail_developer = 0x7f0e0134;
    public static final int tt_open_app_detail_privacy = 0x7f0e0135;
    public static final int tt_open_app_detail_privacy_list = 0x7f0e0136;
    public static final int tt_open_app_name = 0x7f0e0137;
    public static final int tt_open_app_version = 0x7f0e0138;
    public static final int tt_open_landing_page_app_name = 0x7f0e0139;
    public static final int tt_permission_denied = 0x7f0e013a;
    public static final int tt_permission_list = 0x7f0e013b;
    public static final int tt_playable_btn_play = 0x7f0e013c;
    public static final int tt_playable_play_tip = 0x7f0e013d;
    public static final int tt_privacy_back = 0x7f0e013e;
    public static final int tt_privacy_policy = 0x7f0e013f;
    public static final int tt_privacy_start_download = 0x7f0e0140;
    public static final int tt_quit = 0x7f0e0141;
    public static final int tt_request_permission_descript_external_storage = 0x7f0e0142;
    public static final int tt_request_permission_descript_location = 0x7f0e0143;
    public static final int tt_request_permission_descript_read_phone_state = 0x7f0e0144;
    public static final int tt_retain_tips_message = 0x7f0e0145;
    public static final int tt_reward_auto_jump_live = 0x7f0e0146;
    public static final int tt_reward_empty = 0x7f0e0147;
    public static final int tt_reward_feedback = 0x7f0e0148;
    /**
     * tt_reward_full_skip_count_down is entry 0x0149. The tt_reward_ names that follow keep the
     * prefix rule, so slip_up_tip (0x0150) comes before slip_up_tip2 (0x0151).
     */
    public static final int tt_reward_full_skip_count_down = 0x7f0e0149;
    public static final int tt_reward_live_dialog_btn_text = 0x7f0e014a;
    public static final int tt_reward_live_dialog_cancel_count_down_text = 0x7f0e014b;
    public static final int tt_reward_live_dialog_cancel_text = 0x7f0e014c;
    public static final int tt_reward_live_grant = 0x7f0e014d;
    public static final int tt_reward_screen_skip_tx = 0x7f0e014e;
    public static final int tt_reward_slip_up_lp_tip = 0x7f0e014f;
    public static final int tt_reward_slip_up_tip = 0x7f0e0150;
    public static final int tt_reward_slip_up_tip2 = 0x7f0e0151;
    public static final int tt_slide_up_3d = 0x7f0e0152;
    public static final int tt_splash_backup_ad_btn = 0x7f0e0153;
    public static final int tt_splash_backup_ad_title = 0x7f0e0154;
    public static final int tt_splash_brush_mask_hint = 0x7f0e0155;
    public static final int tt_splash_brush_mask_title = 0x7f0e0156;
    public static final int tt_splash_click_bar_text = 0x7f0e0157;
    public static final int tt_splash_default_click_shake = 0x7f0e0158;
    public static final int tt_splash_rock_desc = 0x7f0e0159;
    public static final int tt_splash_rock_text = 0x7f0e015a;
    public static final int tt_splash_rock_top = 0x7f0e015b;
    public static final int tt_splash_rock_top_text = 0x7f0e015c;
    public static final int tt_splash_skip_tv_text = 0x7f0e015d;
    public static final int tt_splash_wriggle_text = 0x7f0e015e;
    public static final int tt_splash_wriggle_top_text = 0x7f0e015f;
    /**
     * tt_splash_wriggle_top_text_style_17 (0x0160) follows tt_splash_wriggle_top_text (0x015f)
     * only because the shorter name is its prefix. The digits in the suffix are part of the name,
     * not an index.
     */
    public static final int tt_splash_wriggle_top_text_style_17 = 0x7f0e0160;
    public static final int tt_text_privacy_app_version = 0x7f0e0161;
    public static final int tt_text_privacy_development = 0x7f0e0162;
    public static final int tt_tip = 0x7f0e0163;
    public static final int tt_unlike = 0x7f0e0164;
    /**
     * Names are case sensitive. tt_video_bytesize, tt_video_bytesize_M and tt_video_bytesize_MB
     * are three separate entries, 0x0165 to 0x0167, ordered by the prefix rule.
     */
    public static final int tt_video_bytesize = 0x7f0e0165;
    public static final int tt_video_bytesize_M = 0x7f0e0166;
    public static final int tt_video_bytesize_MB = 0x7f0e0167;
    public static final int tt_video_continue_play = 0x7f0e0168;
    public static final int tt_video_dial_phone = 0x7f0e0169;
    public static final int tt_video_dial_replay = 0x7f0e016a;
    public static final int tt_video_download_apk = 0x7f0e016b;
    public static final int tt_video_mobile_go_detail = 0x7f0e016c;
    public static final int tt_video_retry_des_txt = 0x7f0e016d;
    public static final int tt_video_without_wifi_tips = 0x7f0e016e;
    public static final int tt_web_title_default = 0x7f0e016f;
    public static final int tt_will_play = 0x7f0e0170;
    /**
     * The v7_preference_ pair comes last because 'v' is the highest first letter in the table. off
     * takes 0x0171 and on takes 0x0172, since 'f' is below 'n'.
     */
    public static final int v7_preference_off = 0x7f0e0171;
    /**
     * This is the final entry, with index 0x0172, which is 370. That puts 371 string IDs in the
     * table. Passing an int with no matching entry to Resources.getString throws
     * Resources.NotFoundException rather than returning null.
     */
    public static final int v7_preference_on = 0x7f0e0172;
}
