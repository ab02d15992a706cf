/*
 * Maps an int code to a lowercase pinyin string through one static method. The method switches
 * over each code from 22464 through 24960, returns a string literal for a match, and returns null
 * for any code outside that span. Where a code has several readings they share one literal,
 * separated by single spaces, such as 'pi bei bi'. A colon written after u marks a vowel kept
 * apart from plain u, as in 'lu:' versus 'lu', and the word 'none' fills codes inside the span
 * that carry no reading. No state is kept, so each result depends on the argument alone and calls
 * may come in any order.
 */
package com.sankuai.xm.base.util.pinyin;

/**
 * Java supplies a public no-argument constructor because none is declared, but an instance would
 * carry no fields. All use goes through the static method on the class itself, and nothing needs
 * setting up before the first call.
 */
public class ChineseData1 {
    /**
     * Returns one String, not an array: the readings for nCode joined by single spaces, the
     * literal 'none', or null. The result is null exactly when nCode falls outside 22464..24960,
     * which covers 0, every negative int and 24961 upward. A caller that wants separate readings
     * must split the result itself; for 22500 the string 'pi bei bi' splits into three tokens.
     * Every result is a constant literal, so no String is built per call.
     */
    public static String getPinyinArray(int nCode) {
        // Declared before the switch so each case can store its literal and break out to one
        // shared return. The starting null is overwritten on every path that reaches that return.
        String strPinYin = null;
        // Labels rise by exactly one from 22464 to 24960 with no gaps, 2497 cases in all, so code
        // c sits at zero-based position c - 22464 in the list. For example, 23000 is position 536,
        // 24000 is 1536 and 24960 is 2496, which helps when finding or adding an entry. Label
        // order does not affect results, since every case ends in break and none falls through.
        switch (nCode) {
            // Lowest code handled, position 0. Anything smaller, including 22463, zero and every
            // negative int, matches no label and leaves through default with null. The literal
            // 'chui' is returned again for 23095, so a result string alone does not identify the
            // code that produced it.
            case 22464:
                strPinYin = "chui";
                break;
            case 22465:
                strPinYin = "cen";
                break;
            case 22466:
                strPinYin = "geng";
                break;
            case 22467:
                strPinYin = "ai";
                break;
            case 22468:
                strPinYin = "peng";
                break;
            case 22469:
                strPinYin = "fang";
                break;
            case 22470:
                strPinYin = "que";
                break;
            case 22471:
                strPinYin = "yong";
                break;
            case 22472:
                strPinYin = "jun";
                break;
            case 22473:
                strPinYin = "jia";
                break;
            case 22474:
                strPinYin = "di";
                break;
            // Position 11, and the first entry that packs two readings into one literal. Splitting
            // 'mai man' on a single space gives 'mai' and 'man', while taking text up to the first
            // space keeps only 'mai'. The string carries no marker of which reading fits a
            // context; the method returns the whole literal whatever the caller means to do with
            // it.
            case 22475:
                strPinYin = "mai man";
                break;
            case 22476:
                strPinYin = "lang";
                break;
            case 22477:
                strPinYin = "xuan";
                break;
            case 22478:
                strPinYin = "cheng";
                break;
            case 22479:
                strPinYin = "shan";
                break;
            case 22480:
                strPinYin = "jin";
                break;
            case 22481:
                strPinYin = "zhe";
                break;
            // Neighbouring codes 22482 and 22483 agree in their first token: this one returns 'lie
            // le', the next plain 'lie'. Comparing whole results with equals treats the two codes
            // as different. Comparing only the text before the first space treats them as the same
            // reading, so callers choose which by how they read the string.
            case 22482:
                strPinYin = "lie le";
                break;
            case 22483:
                strPinYin = "lie";
                break;
            // 'pu bu' lists 'pu' first, while the code after next, 22487, and code 22496 both
            // return plain 'bu'. A search for the token 'bu' among split results finds all three
            // codes; a search on first tokens finds only 22487 and 22496.
            case 22484:
                strPinYin = "pu bu";
                break;
            case 22485:
                strPinYin = "cheng";
                break;
            // Lowest code whose entry is the literal word 'none' rather than a reading; each code
            // from 22464 to 22485 has a real reading. This is a four-letter string, not null, so a
            // caller sees three outcomes: a reading, 'none' for a code inside the span with no
            // reading, and null only outside the span. Text assembled from results without a check
            // for 'none' will contain that word.
            case 22486:
                strPinYin = "none";
                break;
            case 22487:
                strPinYin = "bu";
                break;
            case 22488:
                strPinYin = "shi";
                break;
            case 22489:
                strPinYin = "xun";
                break;
            case 22490:
                strPinYin = "guo";
                break;
            case 22491:
                strPinYin = "jiong";
                break;
            case 22492:
                strPinYin = "ye";
                break;
            case 22493:
                strPinYin = "nian";
                break;
            case 22494:
                strPinYin = "di";
                break;
            case 22495:
                strPinYin = "yu";
                break;
            case 22496:
                strPinYin = "bu";
                break;
            case 22497:
                strPinYin = "wu ya";
                break;
            case 22498:
                strPinYin = "juan";
                break;
            case 22499:
                strPinYin = "sui";
                break;
            // Three readings in a single literal. Splitting 'pi bei bi' on single spaces gives an
            // array of length three whose first element is 'pi'. Code 22555 returns plain 'bi',
            // which matches only the last token here, so first-token comparison keeps the two
            // codes apart while any-token comparison joins them.
            case 22500:
                strPinYin = "pi bei bi";
                break;
            case 22501:
                strPinYin = "cheng";
                break;
            case 22502:
                strPinYin = "wan";
                break;
            case 22503:
                strPinYin = "ju";
                break;
            case 22504:
                strPinYin = "lun";
                break;
            case 22505:
                strPinYin = "zheng";
                break;
            case 22506:
                strPinYin = "kong";
                break;
            case 22507:
                strPinYin = "zhong";
                break;
            case 22508:
                strPinYin = "dong";
                break;
            case 22509:
                strPinYin = "dai";
                break;
            case 22510:
                strPinYin = "tan";
                break;
            case 22511:
                strPinYin = "an";
                break;
            case 22512:
                strPinYin = "cai";
                break;
            case 22513:
                strPinYin = "shu";
                break;
            case 22514:
                strPinYin = "beng";
                break;
            case 22515:
                strPinYin = "kan";
                break;
            case 22516:
                strPinYin = "zhi";
                break;
            case 22517:
                strPinYin = "duo";
                break;
            case 22518:
                strPinYin = "yi";
                break;
            case 22519:
                strPinYin = "zhi";
                break;
            case 22520:
                strPinYin = "yi";
                break;
            case 22521:
                strPinYin = "pei";
                break;
            case 22522:
                strPinYin = "ji";
                break;
            case 22523:
                strPinYin = "zhun";
                break;
            case 22524:
                strPinYin = "qi";
                break;
            case 22525:
                strPinYin = "sao";
                break;
            case 22526:
                strPinYin = "ju";
                break;
            case 22527:
                strPinYin = "ni";
                break;
            // 'ku jue' has tokens of different lengths, two and three letters. Code that slices
            // the result at fixed offsets instead of splitting on the space would cut a reading in
            // half; split or indexOf(' ') recovers 'ku' and 'jue' intact.
            case 22528:
                strPinYin = "ku jue";
                break;
            case 22529:
                strPinYin = "ke";
                break;
            case 22530:
                strPinYin = "tang";
                break;
            case 22531:
                strPinYin = "kun";
                break;
            case 22532:
                strPinYin = "ni";
                break;
            case 22533:
                strPinYin = "jian";
                break;
            case 22534:
                strPinYin = "dui zui";
                break;
            case 22535:
                strPinYin = "jin";
                break;
            case 22536:
                strPinYin = "gang";
                break;
            case 22537:
                strPinYin = "yu";
                break;
            // The same literal 'e wu' comes back for 24694, 24746 and 24801 as well, four codes in
            // all. A reverse map from result string to code therefore needs a list per key; a
            // plain map would keep only the last code put for 'e wu'. Its first token is the
            // single letter 'e', which is also returned alone by 22574.
            case 22538:
                strPinYin = "e wu";
                break;
            case 22539:
                strPinYin = "peng beng";
                break;
            case 22540:
                strPinYin = "gu";
                break;
            case 22541:
                strPinYin = "tu";
                break;
            case 22542:
                strPinYin = "leng ling";
                break;
            // 'none' again, with 22546 three codes later holding another, while 22544 and 22545
            // between them return 'ya' and 'qian'. Codes without a reading are scattered singly
            // through the span rather than collected at either end. A caller cannot rule them out
            // by range checks and has to test each result.
            case 22543:
                strPinYin = "none";
                break;
            case 22544:
                strPinYin = "ya";
                break;
            case 22545:
                strPinYin = "qian";
                break;
            case 22546:
                strPinYin = "none";
                break;
            case 22547:
                strPinYin = "an";
                break;
            case 22548:
                strPinYin = "chen";
                break;
            // 'duo hui' recurs for 22702, and the code just after that, 22703, returns plain
            // 'duo'. Java interns equal string literals, so 22549 and 22702 return the very same
            // String object. Even so, equals is the comparison that does not depend on interning.
            case 22549:
                strPinYin = "duo hui";
                break;
            case 22550:
                strPinYin = "nao";
                break;
            case 22551:
                strPinYin = "tu";
                break;
            case 22552:
                strPinYin = "cheng";
                break;
            case 22553:
                strPinYin = "yin";
                break;
            case 22554:
                strPinYin = "hun";
                break;
            case 22555:
                strPinYin = "bi";
                break;
            case 22556:
                strPinYin = "lian";
                break;
            case 22557:
                strPinYin = "guo";
                break;
            case 22558:
                strPinYin = "die";
                break;
            case 22559:
                strPinYin = "zhuan";
                break;
            case 22560:
                strPinYin = "hou";
                break;
            // Three readings that begin with 'bao'; the following code, 22562, returns plain
            // 'bao', so taking first tokens gives 'bao' for both. A raw substring test such as
            // contains("pu") would match here and also on 'pu bu' at 22484, because the method
            // hands back whole literals and does no tokenising of its own.
            case 22561:
                strPinYin = "bao bu pu";
                break;
            case 22562:
                strPinYin = "bao";
                break;
            case 22563:
                strPinYin = "yu";
                break;
            // 'di ti' ends in 'ti', a reading returned alone by 23170 and 23625. Splitting on the
            // space is what lets a token search find this code for 'ti'; a startsWith test on the
            // whole result would not.
            case 22564:
                strPinYin = "di ti";
                break;
            case 22565:
                strPinYin = "mao";
                break;
            case 22566:
                strPinYin = "jie";
                break;
            case 22567:
                strPinYin = "ruan";
                break;
            // 'e ai' is made of two vowel-only syllables, one and two letters long. A caller
            // taking charAt(0) as an initial gets 'e', the same initial as 'e wu' at 22538 and 'e'
            // at 22574.
            case 22568:
                strPinYin = "e ai";
                break;
            case 22569:
                strPinYin = "geng";
                break;
            case 22570:
                strPinYin = "kan";
                break;
            case 22571:
                strPinYin = "zong";
                break;
            case 22572:
                strPinYin = "yu";
                break;
            case 22573:
                strPinYin = "huang";
                break;
            case 22574:
                strPinYin = "e";
                break;
            case 22575:
                strPinYin = "yao";
                break;
            case 22576:
                strPinYin = "yan";
                break;
            case 22577:
                strPinYin = "bao";
                break;
            case 22578:
                strPinYin = "ji";
                break;
            case 22579:
                strPinYin = "mei";
                break;
            case 22580:
                strPinYin = "chang";
                break;
            case 22581:
                strPinYin = "du";
                break;
            case 22582:
                strPinYin = "tuo";
                break;
            case 22583:
                strPinYin = "an";
                break;
            case 22584:
                strPinYin = "feng";
                break;
            case 22585:
                strPinYin = "zhong";
                break;
            case 22586:
                strPinYin = "jie";
                break;
            case 22587:
                strPinYin = "zhen";
                break;
            case 22588:
                strPinYin = "heng";
                break;
            case 22589:
                strPinYin = "gang";
                break;
            case 22590:
                strPinYin = "chuan";
                break;
            case 22591:
                strPinYin = "jian";
                break;
            // 'none' here, between 22591 'jian' and 22593 'lei'. Callers that count readings over
            // a block of codes need to leave 'none' out of the count. It is a non-empty string, so
            // it passes any null or isEmpty check.
            case 22592:
                strPinYin = "none";
                break;
            case 22593:
                strPinYin = "lei";
                break;
            case 22594:
                strPinYin = "gang";
                break;
            case 22595:
                strPinYin = "huang";
                break;
            case 22596:
                strPinYin = "leng";
                break;
            case 22597:
                strPinYin = "duan";
                break;
            case 22598:
                strPinYin = "wan";
                break;
            case 22599:
                strPinYin = "xuan";
                break;
            case 22600:
                strPinYin = "ji";
                break;
            case 22601:
                strPinYin = "ji";
                break;
            case 22602:
                strPinYin = "kuai";
                break;
            case 22603:
                strPinYin = "ying";
                break;
            case 22604:
                strPinYin = "ta";
                break;
            case 22605:
                strPinYin = "cheng";
                break;
            case 22606:
                strPinYin = "yong";
                break;
            case 22607:
                strPinYin = "kai";
                break;
            case 22608:
                strPinYin = "su";
                break;
            case 22609:
                strPinYin = "su";
                break;
            case 22610:
                strPinYin = "shi";
                break;
            case 22611:
                strPinYin = "mi";
                break;
            // 'ta da' comes back again for 22678. Both first tokens are 'ta', which 22604 also
            // returns alone, so a first-token lookup groups 22604, 22612 and 22678 together.
            case 22612:
                strPinYin = "ta da";
                break;
            case 22613:
                strPinYin = "weng";
                break;
            case 22614:
                strPinYin = "cheng";
                break;
            case 22615:
                strPinYin = "tu";
                break;
            case 22616:
                strPinYin = "tang";
                break;
            case 22617:
                strPinYin = "qiao";
                break;
            case 22618:
                strPinYin = "zhong";
                break;
            case 22619:
                strPinYin = "li";
                break;
            case 22620:
                strPinYin = "peng";
                break;
            case 22621:
                strPinYin = "bang";
                break;
            // 'sai se' is one of three related literals: 24605 returns 'si sai' and 24662 returns
            // 'sai si'. The token 'sai' sits first here and second in 'si sai'. Results that
            // differ only in token order are distinct strings to equals, so they must be split and
            // compared as sets if order is to be ignored.
            case 22622:
                strPinYin = "sai se";
                break;
            case 22623:
                strPinYin = "zang";
                break;
            case 22624:
                strPinYin = "dui";
                break;
            case 22625:
                strPinYin = "tian";
                break;
            case 22626:
                strPinYin = "wu";
                break;
            case 22627:
                strPinYin = "cheng";
                break;
            // 'xun xuan' pairs two tokens that share the prefix 'xu', so startsWith("xu") on the
            // whole string matches. Yet 'xu' is itself a separate reading, returned alone by
            // 22687. Token-level equality after splitting is what keeps 'xu', 'xun' and 'xuan'
            // apart.
            case 22628:
                strPinYin = "xun xuan";
                break;
            case 22629:
                strPinYin = "ge";
                break;
            case 22630:
                strPinYin = "zhen";
                break;
            case 22631:
                strPinYin = "ai";
                break;
            case 22632:
                strPinYin = "gong";
                break;
            case 22633:
                strPinYin = "yan";
                break;
            case 22634:
                strPinYin = "kan";
                break;
            case 22635:
                strPinYin = "tian";
                break;
            case 22636:
                strPinYin = "yuan";
                break;
            case 22637:
                strPinYin = "wen";
                break;
            case 22638:
                strPinYin = "xie";
                break;
            case 22639:
                strPinYin = "liu";
                break;
            // 'none' between 22639 'liu' and 22641 'lang'. Nothing about the numeric value of a
            // code predicts whether it holds a reading; only its case in the switch decides.
            case 22640:
                strPinYin = "none";
                break;
            case 22641:
                strPinYin = "lang";
                break;
            case 22642:
                strPinYin = "chang";
                break;
            case 22643:
                strPinYin = "peng";
                break;
            case 22644:
                strPinYin = "beng";
                break;
            case 22645:
                strPinYin = "chen";
                break;
            case 22646:
                strPinYin = "lu";
                break;
            case 22647:
                strPinYin = "lu";
                break;
            case 22648:
                strPinYin = "ou";
                break;
            case 22649:
                strPinYin = "qian";
                break;
            case 22650:
                strPinYin = "mei";
                break;
            case 22651:
                strPinYin = "mo";
                break;
            case 22652:
                strPinYin = "zhuan";
                break;
            case 22653:
                strPinYin = "shuang";
                break;
            case 22654:
                strPinYin = "shu";
                break;
            case 22655:
                strPinYin = "lou";
                break;
            case 22656:
                strPinYin = "chi";
                break;
            case 22657:
                strPinYin = "man";
                break;
            case 22658:
                strPinYin = "biao";
                break;
            case 22659:
                strPinYin = "jing";
                break;
            case 22660:
                strPinYin = "ce";
                break;
            case 22661:
                strPinYin = "shu";
                break;
            case 22662:
                strPinYin = "di";
                break;
            case 22663:
                strPinYin = "zhang";
                break;
            case 22664:
                strPinYin = "kan";
                break;
            case 22665:
                strPinYin = "yong";
                break;
            case 22666:
                strPinYin = "dian";
                break;
            case 22667:
                strPinYin = "chen";
                break;
            case 22668:
                strPinYin = "zhi";
                break;
            case 22669:
                strPinYin = "ji";
                break;
            case 22670:
                strPinYin = "guo";
                break;
            case 22671:
                strPinYin = "qiang";
                break;
            case 22672:
                strPinYin = "jin";
                break;
            case 22673:
                strPinYin = "di";
                break;
            case 22674:
                strPinYin = "shang";
                break;
            case 22675:
                strPinYin = "mu";
                break;
            case 22676:
                strPinYin = "cui";
                break;
            case 22677:
                strPinYin = "yan";
                break;
            case 22678:
                strPinYin = "ta da";
                break;
            case 22679:
                strPinYin = "zeng";
                break;
            case 22680:
                strPinYin = "qi";
                break;
            case 22681:
                strPinYin = "qiang";
                break;
            case 22682:
                strPinYin = "liang";
                break;
            // 'none' between 22682 'liang' and 22684 'zhui'. A caller that turns a run of codes
            // into one romanized string would insert the word 'none' at this point unless it
            // filters that literal out.
            case 22683:
                strPinYin = "none";
                break;
            case 22684:
                strPinYin = "zhui";
                break;
            case 22685:
                strPinYin = "qiao";
                break;
            case 22686:
                strPinYin = "zeng";
                break;
            case 22687:
                strPinYin = "xu";
                break;
            case 22688:
                strPinYin = "shan";
                break;
            case 22689:
                strPinYin = "shan";
                break;
            case 22690:
                strPinYin = "ba";
                break;
            case 22691:
                strPinYin = "pu";
                break;
            case 22692:
                strPinYin = "kuai";
                break;
            case 22693:
                strPinYin = "dong";
                break;
            case 22694:
                strPinYin = "fan";
                break;
            case 22695:
                strPinYin = "que";
                break;
            case 22696:
                strPinYin = "mo";
                break;
            case 22697:
                strPinYin = "dun";
                break;
            case 22698:
                strPinYin = "dun";
                break;
            case 22699:
                strPinYin = "zun";
                break;
            case 22700:
                strPinYin = "zui";
                break;
            case 22701:
                strPinYin = "sheng";
                break;
            case 22702:
                strPinYin = "duo hui";
                break;
            case 22703:
                strPinYin = "duo";
                break;
            case 22704:
                strPinYin = "tan";
                break;
            // 'deng yan' has first letters 'd' and 'y'. charAt(0) of the result yields 'd', and
            // the second reading never affects any initial or sort key taken from the start of the
            // string.
            case 22705:
                strPinYin = "deng yan";
                break;
            case 22706:
                strPinYin = "mu";
                break;
            case 22707:
                strPinYin = "fen";
                break;
            case 22708:
                strPinYin = "huang";
                break;
            case 22709:
                strPinYin = "tan";
                break;
            case 22710:
                strPinYin = "da";
                break;
            case 22711:
                strPinYin = "ye";
                break;
            case 22712:
                strPinYin = "chu";
                break;
            case 22713:
                strPinYin = "none";
                break;
            case 22714:
                strPinYin = "ao";
                break;
            case 22715:
                strPinYin = "qiang";
                break;
            case 22716:
                strPinYin = "ji";
                break;
            case 22717:
                strPinYin = "qiao";
                break;
            case 22718:
                strPinYin = "ken";
                break;
            case 22719:
                strPinYin = "yi";
                break;
            case 22720:
                strPinYin = "pi";
                break;
            case 22721:
                strPinYin = "bi";
                break;
            case 22722:
                strPinYin = "dian";
                break;
            case 22723:
                strPinYin = "jiang";
                break;
            case 22724:
                strPinYin = "ye";
                break;
            case 22725:
                strPinYin = "yong";
                break;
            case 22726:
                strPinYin = "xue";
                break;
            case 22727:
                strPinYin = "tan";
                break;
            case 22728:
                strPinYin = "lan";
                break;
            case 22729:
                strPinYin = "ju";
                break;
            // 'huai pi' recurs for 22750. Its two readings have different initials, 'h' and 'p',
            // so a caller indexing codes by first letter files both codes under 'h' only, unless
            // it splits and indexes each token.
            case 22730:
                strPinYin = "huai pi";
                break;
            case 22731:
                strPinYin = "dang";
                break;
            case 22732:
                strPinYin = "rang";
                break;
            case 22733:
                strPinYin = "qian";
                break;
            case 22734:
                strPinYin = "xuan";
                break;
            case 22735:
                strPinYin = "lan";
                break;
            case 22736:
                strPinYin = "mi";
                break;
            // 'he huo' pairs tokens with the same initial 'h', so initial-based grouping gives 'h'
            // whichever token is chosen. Splitting yields 'he' and 'huo', lengths two and three.
            case 22737:
                strPinYin = "he huo";
                break;
            case 22738:
                strPinYin = "kai";
                break;
            case 22739:
                strPinYin = "ya";
                break;
            case 22740:
                strPinYin = "dao";
                break;
            case 22741:
                strPinYin = "hao";
                break;
            case 22742:
                strPinYin = "ruan";
                break;
            case 22743:
                strPinYin = "none";
                break;
            case 22744:
                strPinYin = "lei";
                break;
            case 22745:
                strPinYin = "kuang";
                break;
            case 22746:
                strPinYin = "lu";
                break;
            case 22747:
                strPinYin = "yan";
                break;
            case 22748:
                strPinYin = "tan";
                break;
            case 22749:
                strPinYin = "wei";
                break;
            case 22750:
                strPinYin = "huai pi";
                break;
            // 22751 and 22752 both return 'long', as do 24003 and 24004 later, giving pairs of
            // neighbouring codes with identical results. Anything keyed by the result string
            // merges these codes.
            case 22751:
                strPinYin = "long";
                break;
            case 22752:
                strPinYin = "long";
                break;
            case 22753:
                strPinYin = "rui";
                break;
            case 22754:
                strPinYin = "li";
                break;
            case 22755:
                strPinYin = "lin";
                break;
            case 22756:
                strPinYin = "rang";
                break;
            case 22757:
                strPinYin = "chan";
                break;
            case 22758:
                strPinYin = "xun";
                break;
            case 22759:
                strPinYin = "yan";
                break;
            case 22760:
                strPinYin = "lei";
                break;
            case 22761:
                strPinYin = "ba";
                break;
            case 22762:
                strPinYin = "none";
                break;
            case 22763:
                strPinYin = "shi";
                break;
            case 22764:
                strPinYin = "ren";
                break;
            case 22765:
                strPinYin = "none";
                break;
            case 22766:
                strPinYin = "zhuang";
                break;
            case 22767:
                strPinYin = "zhuang";
                break;
            case 22768:
                strPinYin = "sheng";
                break;
            case 22769:
                strPinYin = "yi";
                break;
            case 22770:
                strPinYin = "mai";
                break;
            // 'qiao ke' begins with 'q' while its second token starts with 'k'. Text up to the
            // first space gives 'qiao', the whole result that 22617 and 22685 return outright.
            case 22771:
                strPinYin = "qiao ke";
                break;
            case 22772:
                strPinYin = "zhu";
                break;
            case 22773:
                strPinYin = "zhuang";
                break;
            case 22774:
                strPinYin = "hu";
                break;
            case 22775:
                strPinYin = "hu";
                break;
            case 22776:
                strPinYin = "kun";
                break;
            case 22777:
                strPinYin = "yi";
                break;
            case 22778:
                strPinYin = "hu";
                break;
            case 22779:
                strPinYin = "xu";
                break;
            case 22780:
                strPinYin = "kun";
                break;
            case 22781:
                strPinYin = "shou";
                break;
            case 22782:
                strPinYin = "mang";
                break;
            case 22783:
                strPinYin = "zun";
                break;
            case 22784:
                strPinYin = "shou";
                break;
            case 22785:
                strPinYin = "yi";
                break;
            case 22786:
                strPinYin = "zhi";
                break;
            case 22787:
                strPinYin = "gu";
                break;
            case 22788:
                strPinYin = "chu";
                break;
            case 22789:
                strPinYin = "xiang";
                break;
            case 22790:
                strPinYin = "feng";
                break;
            case 22791:
                strPinYin = "bei";
                break;
            case 22792:
                strPinYin = "none";
                break;
            case 22793:
                strPinYin = "bian";
                break;
            case 22794:
                strPinYin = "sui";
                break;
            case 22795:
                strPinYin = "qun";
                break;
            case 22796:
                strPinYin = "ling";
                break;
            case 22797:
                strPinYin = "fu";
                break;
            case 22798:
                strPinYin = "zuo";
                break;
            // 'xia jia' is followed four codes later by plain 'xia' at 22803. Splitting gives the
            // tokens 'xia' and 'jia', and 'jia' alone is the result for 22473 and 22846.
            case 22799:
                strPinYin = "xia jia";
                break;
            case 22800:
                strPinYin = "xiong";
                break;
            case 22801:
                strPinYin = "none";
                break;
            case 22802:
                strPinYin = "nao";
                break;
            case 22803:
                strPinYin = "xia";
                break;
            case 22804:
                strPinYin = "kui";
                break;
            case 22805:
                strPinYin = "xi";
                break;
            case 22806:
                strPinYin = "wai";
                break;
            case 22807:
                strPinYin = "yuan";
                break;
            case 22808:
                strPinYin = "mao";
                break;
            case 22809:
                strPinYin = "su";
                break;
            case 22810:
                strPinYin = "duo";
                break;
            case 22811:
                strPinYin = "duo";
                break;
            case 22812:
                strPinYin = "ye";
                break;
            case 22813:
                strPinYin = "qing";
                break;
            case 22814:
                strPinYin = "none";
                break;
            case 22815:
                strPinYin = "gou";
                break;
            case 22816:
                strPinYin = "gou";
                break;
            case 22817:
                strPinYin = "qi";
                break;
            case 22818:
                strPinYin = "meng";
                break;
            case 22819:
                strPinYin = "meng";
                break;
            case 22820:
                strPinYin = "yin";
                break;
            case 22821:
                strPinYin = "huo";
                break;
            case 22822:
                strPinYin = "chen";
                break;
            // In 'da dai' the first token is a prefix of the second. A startsWith("da") test on
            // each token matches both, while equals("da") after splitting matches only the first,
            // so exact token comparison is needed to tell 'da' from 'dai'.
            case 22823:
                strPinYin = "da dai";
                break;
            case 22824:
                strPinYin = "ze";
                break;
            case 22825:
                strPinYin = "tian";
                break;
            case 22826:
                strPinYin = "tai";
                break;
            case 22827:
                strPinYin = "fu";
                break;
            case 22828:
                strPinYin = "guai";
                break;
            case 22829:
                strPinYin = "yao";
                break;
            case 22830:
                strPinYin = "yang";
                break;
            // 'hang ben' is followed three codes later by 'ben tao' at 22834. The token 'ben' is
            // second here and first there. First-token use gives 'hang' for this code and 'ben'
            // for 22834, while splitting finds 'ben' in both.
            case 22831:
                strPinYin = "hang ben";
                break;
            case 22832:
                strPinYin = "gao";
                break;
            case 22833:
                strPinYin = "shi";
                break;
            case 22834:
                strPinYin = "ben tao";
                break;
            case 22835:
                strPinYin = "tai";
                break;
            case 22836:
                strPinYin = "tou";
                break;
            case 22837:
                strPinYin = "yan";
                break;
            case 22838:
                strPinYin = "bi";
                break;
            case 22839:
                strPinYin = "yi";
                break;
            case 22840:
                strPinYin = "kua";
                break;
            // 'jia ga' splits into 'jia' and 'ga'. The second token is also the whole result for
            // 23573, 23580 and 23596, so only splitting links this code to those.
            case 22841:
                strPinYin = "jia ga";
                break;
            case 22842:
                strPinYin = "duo";
                break;
            case 22843:
                strPinYin = "none";
                break;
            case 22844:
                strPinYin = "kuang";
                break;
            case 22845:
                strPinYin = "yun";
                break;
            case 22846:
                strPinYin = "jia";
                break;
            case 22847:
                strPinYin = "ba";
                break;
            // 'en mang' starts with a vowel-initial token; the literal 'en' appears alone at
            // 24681. An initial taken from the first character is 'e', the same as for codes such
            // as 22574 whose reading is just 'e'.
            case 22848:
                strPinYin = "en mang";
                break;
            case 22849:
                strPinYin = "lian";
                break;
            case 22850:
                strPinYin = "huan";
                break;
            case 22851:
                strPinYin = "di";
                break;
            case 22852:
                strPinYin = "yan";
                break;
            case 22853:
                strPinYin = "pao";
                break;
            case 22854:
                strPinYin = "juan";
                break;
            // 'qi ji' pairs two-letter tokens ending in 'i'. Splitting gives 'qi' and 'ji', and
            // each of those occurs alone elsewhere, for example 'qi' at 22524 and 'ji' at 22522.
            case 22855:
                strPinYin = "qi ji";
                break;
            case 22856:
                strPinYin = "nai";
                break;
            case 22857:
                strPinYin = "feng";
                break;
            case 22858:
                strPinYin = "xie";
                break;
            case 22859:
                strPinYin = "fen";
                break;
            case 22860:
                strPinYin = "dian";
                break;
            case 22861:
                strPinYin = "none";
                break;
            case 22862:
                strPinYin = "kui";
                break;
            case 22863:
                strPinYin = "zou";
                break;
            case 22864:
                strPinYin = "huan";
                break;
            // Three readings, where 'qi' is a prefix of 'qie'. The literal is ten characters with
            // two spaces, and split(" ") yields exactly three tokens because it has no doubled or
            // trailing spaces.
            case 22865:
                strPinYin = "qi xie qie";
                break;
            case 22866:
                strPinYin = "kai";
                break;
            case 22867:
                strPinYin = "she";
                break;
            case 22868:
                strPinYin = "ben";
                break;
            case 22869:
                strPinYin = "yi";
                break;
            case 22870:
                strPinYin = "jiang";
                break;
            case 22871:
                strPinYin = "tao";
                break;
            // 'zhuang zang' lists 'zhuang' first, while 24329 returns 'zang zhuang' with the same
            // two tokens reversed. The two literals are unequal strings, so deduplication by whole
            // result keeps both; comparing sorted token sets treats them as one.
            case 22872:
                strPinYin = "zhuang zang";
                break;
            case 22873:
                strPinYin = "ben";
                break;
            case 22874:
                strPinYin = "xi";
                break;
            case 22875:
                strPinYin = "huang";
                break;
            case 22876:
                strPinYin = "fei";
                break;
            case 22877:
                strPinYin = "diao";
                break;
            case 22878:
                strPinYin = "sui";
                break;
            case 22879:
                strPinYin = "beng";
                break;
            case 22880:
                strPinYin = "dian";
                break;
            case 22881:
                strPinYin = "ao";
                break;
            case 22882:
                strPinYin = "she";
                break;
            case 22883:
                strPinYin = "weng";
                break;
            case 22884:
                strPinYin = "pan";
                break;
            case 22885:
                strPinYin = "ao";
                break;
            case 22886:
                strPinYin = "wu";
                break;
            case 22887:
                strPinYin = "ao";
                break;
            case 22888:
                strPinYin = "jiang";
                break;
            case 22889:
                strPinYin = "lian";
                break;
            case 22890:
                strPinYin = "duo";
                break;
            case 22891:
                strPinYin = "yun";
                break;
            case 22892:
                strPinYin = "jiang";
                break;
            case 22893:
                strPinYin = "shi";
                break;
            case 22894:
                strPinYin = "fen";
                break;
            case 22895:
                strPinYin = "huo";
                break;
            case 22896:
                strPinYin = "bei";
                break;
            case 22897:
                strPinYin = "lian";
                break;
            case 22898:
                strPinYin = "che";
                break;
            // Tokens may contain a colon: splitting 'nu: ru' gives 'nu:' and 'ru'. The next code,
            // 22900, returns plain 'nu', a different string from 'nu:'. A caller that strips every
            // non-letter from results would turn 'nu:' into 'nu' and make these codes look alike;
            // keeping the colon preserves the distinction the table draws.
            case 22899:
                strPinYin = "nu: ru";
                break;
            // Plain 'nu' with no colon, unlike the preceding code, whose first token is 'nu:'.
            // Using equals on tokens keeps 'nu' and 'nu:' apart, while startsWith("nu") matches
            // both.
            case 22900:
                strPinYin = "nu";
                break;
            case 22901:
                strPinYin = "ding";
                break;
            case 22902:
                strPinYin = "nai";
                break;
            case 22903:
                strPinYin = "qian";
                break;
            case 22904:
                strPinYin = "jian";
                break;
            case 22905:
                strPinYin = "ta";
                break;
            case 22906:
                strPinYin = "jiu";
                break;
            case 22907:
                strPinYin = "nan";
                break;
            case 22908:
                strPinYin = "cha";
                break;
            case 22909:
                strPinYin = "hao";
                break;
            case 22910:
                strPinYin = "xian";
                break;
            case 22911:
                strPinYin = "fan";
                break;
            case 22912:
                strPinYin = "ji";
                break;
            case 22913:
                strPinYin = "shuo";
                break;
            case 22914:
                strPinYin = "ru";
                break;
            case 22915:
                strPinYin = "fei";
                break;
            case 22916:
                strPinYin = "wang";
                break;
            case 22917:
                strPinYin = "hong";
                break;
            case 22918:
                strPinYin = "zhuang";
                break;
            case 22919:
                strPinYin = "fu";
                break;
            case 22920:
                strPinYin = "ma";
                break;
            case 22921:
                strPinYin = "dan";
                break;
            case 22922:
                strPinYin = "ren";
                break;
            case 22923:
                strPinYin = "fu";
                break;
            case 22924:
                strPinYin = "jing";
                break;
            case 22925:
                strPinYin = "yan";
                break;
            case 22926:
                strPinYin = "xie";
                break;
            case 22927:
                strPinYin = "wen";
                break;
            case 22928:
                strPinYin = "zhong";
                break;
            case 22929:
                strPinYin = "pa";
                break;
            case 22930:
                strPinYin = "du";
                break;
            case 22931:
                strPinYin = "ji";
                break;
            case 22932:
                strPinYin = "keng";
                break;
            case 22933:
                strPinYin = "zhong";
                break;
            case 22934:
                strPinYin = "yao";
                break;
            case 22935:
                strPinYin = "jin";
                break;
            case 22936:
                strPinYin = "yun";
                break;
            case 22937:
                strPinYin = "miao";
                break;
            case 22938:
                strPinYin = "pei";
                break;
            case 22939:
                strPinYin = "chi";
                break;
            case 22940:
                strPinYin = "yue";
                break;
            case 22941:
                strPinYin = "zhuang";
                break;
            case 22942:
                strPinYin = "niu";
                break;
            case 22943:
                strPinYin = "yan";
                break;
            case 22944:
                strPinYin = "na";
                break;
            case 22945:
                strPinYin = "xin";
                break;
            case 22946:
                strPinYin = "fen";
                break;
            case 22947:
                strPinYin = "bi";
                break;
            case 22948:
                strPinYin = "yu";
                break;
            case 22949:
                strPinYin = "tuo";
                break;
            case 22950:
                strPinYin = "feng";
                break;
            case 22951:
                strPinYin = "yuan";
                break;
            case 22952:
                strPinYin = "fang";
                break;
            case 22953:
                strPinYin = "wu";
                break;
            case 22954:
                strPinYin = "yu";
                break;
            case 22955:
                strPinYin = "gui";
                break;
            case 22956:
                strPinYin = "du";
                break;
            case 22957:
                strPinYin = "ba";
                break;
            case 22958:
                strPinYin = "ni";
                break;
            case 22959:
                strPinYin = "zhou";
                break;
            case 22960:
                strPinYin = "zhou";
                break;
            case 22961:
                strPinYin = "zhao";
                break;
            case 22962:
                strPinYin = "da";
                break;
            // 'nai ni' uses the initial 'n' in both tokens. Code 22902 returns plain 'nai' and
            // 22958 returns plain 'ni', so each split token matches a code that has a single
            // reading.
            case 22963:
                strPinYin = "nai ni";
                break;
            case 22964:
                strPinYin = "yuan";
                break;
            case 22965:
                strPinYin = "tou";
                break;
            case 22966:
                strPinYin = "xuan";
                break;
            case 22967:
                strPinYin = "zhi";
                break;
            case 22968:
                strPinYin = "e";
                break;
            case 22969:
                strPinYin = "mei";
                break;
            case 22970:
                strPinYin = "mo";
                break;
            case 22971:
                strPinYin = "qi";
                break;
            case 22972:
                strPinYin = "bi";
                break;
            case 22973:
                strPinYin = "shen";
                break;
            case 22974:
                strPinYin = "qie";
                break;
            case 22975:
                strPinYin = "e";
                break;
            case 22976:
                strPinYin = "he";
                break;
            case 22977:
                strPinYin = "xu";
                break;
            case 22978:
                strPinYin = "fa";
                break;
            case 22979:
                strPinYin = "zheng";
                break;
            case 22980:
                strPinYin = "ni";
                break;
            case 22981:
                strPinYin = "ban";
                break;
            case 22982:
                strPinYin = "mu";
                break;
            case 22983:
                strPinYin = "fu";
                break;
            case 22984:
                strPinYin = "ling";
                break;
            case 22985:
                strPinYin = "zi";
                break;
            case 22986:
                strPinYin = "zi";
                break;
            case 22987:
                strPinYin = "shi";
                break;
            case 22988:
                strPinYin = "ran";
                break;
            case 22989:
                strPinYin = "shan";
                break;
            case 22990:
                strPinYin = "yang";
                break;
            case 22991:
                strPinYin = "qian";
                break;
            case 22992:
                strPinYin = "jie";
                break;
            case 22993:
                strPinYin = "gu";
                break;
            case 22994:
                strPinYin = "si";
                break;
            case 22995:
                strPinYin = "xing";
                break;
            case 22996:
                strPinYin = "wei";
                break;
            case 22997:
                strPinYin = "zi";
                break;
            case 22998:
                strPinYin = "ju";
                break;
            case 22999:
                strPinYin = "shan";
                break;
            // Position check: 23000 - 22464 = 536, so this is the case at zero-based position 536
            // in the label list. Java rejects a second case with the same value, so each code can
            // hold only one literal. Moving a case elsewhere in the list changes no result as long
            // as it keeps its break.
            case 23000:
                strPinYin = "pin";
                break;
            case 23001:
                strPinYin = "ren";
                break;
            case 23002:
                strPinYin = "yao";
                break;
            case 23003:
                strPinYin = "tong";
                break;
            case 23004:
                strPinYin = "jiang";
                break;
            case 23005:
                strPinYin = "shu";
                break;
            case 23006:
                strPinYin = "ji";
                break;
            case 23007:
                strPinYin = "gai";
                break;
            case 23008:
                strPinYin = "shang";
                break;
            case 23009:
                strPinYin = "kuo";
                break;
            case 23010:
                strPinYin = "juan";
                break;
            case 23011:
                strPinYin = "jiao";
                break;
            case 23012:
                strPinYin = "gou";
                break;
            // 'lao mu' has tokens with unrelated initials, 'l' and 'm'. A first-letter index taken
            // from charAt(0) files this code under 'l' only.
            case 23013:
                strPinYin = "lao mu";
                break;
            case 23014:
                strPinYin = "jian";
                break;
            case 23015:
                strPinYin = "jian";
                break;
            case 23016:
                strPinYin = "yi";
                break;
            case 23017:
                strPinYin = "nian";
                break;
            case 23018:
                strPinYin = "zhi";
                break;
            case 23019:
                strPinYin = "ji";
                break;
            case 23020:
                strPinYin = "ji";
                break;
            case 23021:
                strPinYin = "xian";
                break;
            case 23022:
                strPinYin = "heng";
                break;
            case 23023:
                strPinYin = "guang";
                break;
            case 23024:
                strPinYin = "jun";
                break;
            case 23025:
                strPinYin = "kua";
                break;
            case 23026:
                strPinYin = "yan";
                break;
            case 23027:
                strPinYin = "ming";
                break;
            case 23028:
                strPinYin = "lie";
                break;
            case 23029:
                strPinYin = "pei";
                break;
            case 23030:
                strPinYin = "yan";
                break;
            case 23031:
                strPinYin = "you";
                break;
            case 23032:
                strPinYin = "yan";
                break;
            case 23033:
                strPinYin = "cha";
                break;
            case 23034:
                strPinYin = "xian";
                break;
            case 23035:
                strPinYin = "yin";
                break;
            case 23036:
                strPinYin = "chi";
                break;
            case 23037:
                strPinYin = "gui";
                break;
            case 23038:
                strPinYin = "quan";
                break;
            case 23039:
                strPinYin = "zi";
                break;
            case 23040:
                strPinYin = "song";
                break;
            case 23041:
                strPinYin = "wei";
                break;
            case 23042:
                strPinYin = "hong";
                break;
            case 23043:
                strPinYin = "wa";
                break;
            case 23044:
                strPinYin = "lou";
                break;
            case 23045:
                strPinYin = "ya";
                break;
            case 23046:
                strPinYin = "rao";
                break;
            case 23047:
                strPinYin = "jiao";
                break;
            case 23048:
                strPinYin = "luan";
                break;
            case 23049:
                strPinYin = "ping";
                break;
            case 23050:
                strPinYin = "xian";
                break;
            case 23051:
                strPinYin = "shao";
                break;
            case 23052:
                strPinYin = "li";
                break;
            case 23053:
                strPinYin = "cheng";
                break;
            case 23054:
                strPinYin = "xie";
                break;
            case 23055:
                strPinYin = "mang";
                break;
            case 23056:
                strPinYin = "none";
                break;
            case 23057:
                strPinYin = "suo";
                break;
            case 23058:
                strPinYin = "mu";
                break;
            case 23059:
                strPinYin = "wei";
                break;
            case 23060:
                strPinYin = "ke";
                break;
            case 23061:
                strPinYin = "lai";
                break;
            case 23062:
                strPinYin = "chuo";
                break;
            case 23063:
                strPinYin = "ding";
                break;
            case 23064:
                strPinYin = "niang";
                break;
            case 23065:
                strPinYin = "keng";
                break;
            case 23066:
                strPinYin = "nan";
                break;
            case 23067:
                strPinYin = "yu";
                break;
            // 'na nuo' keeps both tokens under the initial 'n'. Splitting gives 'na' and 'nuo',
            // lengths two and three.
            case 23068:
                strPinYin = "na nuo";
                break;
            case 23069:
                strPinYin = "pei";
                break;
            case 23070:
                strPinYin = "sui";
                break;
            case 23071:
                strPinYin = "juan";
                break;
            // Three readings in one literal of fourteen characters. Splitting on single spaces
            // gives 'shen', 'chen' and 'zhen'. Text up to the first space gives 'shen', which is
            // also the whole result for 22973.
            case 23072:
                strPinYin = "shen chen zhen";
                break;
            case 23073:
                strPinYin = "zhi";
                break;
            case 23074:
                strPinYin = "han";
                break;
            case 23075:
                strPinYin = "di";
                break;
            case 23076:
                strPinYin = "zhuang";
                break;
            case 23077:
                strPinYin = "e";
                break;
            case 23078:
                strPinYin = "pin";
                break;
            case 23079:
                strPinYin = "tui";
                break;
            case 23080:
                strPinYin = "xian";
                break;
            // 'mian wan' splits into 'mian' and 'wan'. Codes 23106 and 23188 return plain 'mian',
            // so first-token grouping puts this code with them.
            case 23081:
                strPinYin = "mian wan";
                break;
            case 23082:
                strPinYin = "wu";
                break;
            case 23083:
                strPinYin = "yan";
                break;
            case 23084:
                strPinYin = "wu";
                break;
            case 23085:
                strPinYin = "xi";
                break;
            case 23086:
                strPinYin = "yan";
                break;
            case 23087:
                strPinYin = "yu";
                break;
            case 23088:
                strPinYin = "si";
                break;
            case 23089:
                strPinYin = "yu";
                break;
            case 23090:
                strPinYin = "wa";
                break;
            case 23091:
                strPinYin = "li";
                break;
            case 23092:
                strPinYin = "xian";
                break;
            case 23093:
                strPinYin = "ju";
                break;
            case 23094:
                strPinYin = "qu";
                break;
            case 23095:
                strPinYin = "chui";
                break;
            case 23096:
                strPinYin = "qi";
                break;
            case 23097:
                strPinYin = "xian";
                break;
            case 23098:
                strPinYin = "zhui";
                break;
            case 23099:
                strPinYin = "dong";
                break;
            case 23100:
                strPinYin = "chang";
                break;
            case 23101:
                strPinYin = "lu";
                break;
            case 23102:
                strPinYin = "ai";
                break;
            case 23103:
                strPinYin = "e";
                break;
            case 23104:
                strPinYin = "e";
                break;
            // Here the colon ends the whole literal: 'lou lu:' splits into 'lou' and 'lu:'.
            // String.trim() removes only whitespace, so the colon survives trimming. The last
            // character of the result is ':' rather than a letter, which code assuming letter-only
            // results must allow for.
            case 23105:
                strPinYin = "lou lu:";
                break;
            case 23106:
                strPinYin = "mian";
                break;
            case 23107:
                strPinYin = "cong";
                break;
            case 23108:
                strPinYin = "pou";
                break;
            case 23109:
                strPinYin = "ju";
                break;
            case 23110:
                strPinYin = "po";
                break;
            case 23111:
                strPinYin = "cai";
                break;
            case 23112:
                strPinYin = "ling";
                break;
            case 23113:
                strPinYin = "wan";
                break;
            case 23114:
                strPinYin = "biao";
                break;
            case 23115:
                strPinYin = "xiao";
                break;
            case 23116:
                strPinYin = "shu";
                break;
            case 23117:
                strPinYin = "qi";
                break;
            case 23118:
                strPinYin = "hui";
                break;
            case 23119:
                strPinYin = "fu";
                break;
            case 23120:
                strPinYin = "wo";
                break;
            case 23121:
                strPinYin = "rui";
                break;
            case 23122:
                strPinYin = "tan";
                break;
            case 23123:
                strPinYin = "fei";
                break;
            case 23124:
                strPinYin = "none";
                break;
            case 23125:
                strPinYin = "jie";
                break;
            case 23126:
                strPinYin = "tian";
                break;
            case 23127:
                strPinYin = "ni";
                break;
            case 23128:
                strPinYin = "quan";
                break;
            case 23129:
                strPinYin = "jing";
                break;
            case 23130:
                strPinYin = "hun";
                break;
            case 23131:
                strPinYin = "jing";
                break;
            case 23132:
                strPinYin = "qian";
                break;
            case 23133:
                strPinYin = "dian";
                break;
            case 23134:
                strPinYin = "xing";
                break;
            case 23135:
                strPinYin = "hu";
                break;
            case 23136:
                strPinYin = "wan";
                break;
            case 23137:
                strPinYin = "lai";
                break;
            case 23138:
                strPinYin = "bi";
                break;
            case 23139:
                strPinYin = "yin";
                break;
            // 'chou zhou' pairs tokens that differ only in the initial, 'ch' against 'zh'.
            // Comparing tokens after dropping their first letters would equate them, so
            // whole-token equality is the test that separates them.
            case 23140:
                strPinYin = "chou zhou";
                break;
            case 23141:
                strPinYin = "chuo";
                break;
            case 23142:
                strPinYin = "fu";
                break;
            case 23143:
                strPinYin = "jing";
                break;
            case 23144:
                strPinYin = "lun";
                break;
            // In 'yan an' the second token is a suffix of the first, so endsWith("an") on the
            // whole result is true either way. Only splitting shows that 'an' is a reading in its
            // own right, as it is alone for 22511.
            case 23145:
                strPinYin = "yan an";
                break;
            case 23146:
                strPinYin = "lan";
                break;
            case 23147:
                strPinYin = "kun";
                break;
            case 23148:
                strPinYin = "yin";
                break;
            case 23149:
                strPinYin = "ya";
                break;
            case 23150:
                strPinYin = "none";
                break;
            case 23151:
                strPinYin = "li";
                break;
            case 23152:
                strPinYin = "dian";
                break;
            case 23153:
                strPinYin = "xian";
                break;
            case 23154:
                strPinYin = "none";
                break;
            case 23155:
                strPinYin = "hua";
                break;
            case 23156:
                strPinYin = "ying";
                break;
            case 23157:
                strPinYin = "chan";
                break;
            case 23158:
                strPinYin = "shen";
                break;
            case 23159:
                strPinYin = "ting";
                break;
            case 23160:
                strPinYin = "yang";
                break;
            case 23161:
                strPinYin = "yao";
                break;
            case 23162:
                strPinYin = "wu";
                break;
            case 23163:
                strPinYin = "nan";
                break;
            case 23164:
                strPinYin = "chuo";
                break;
            case 23165:
                strPinYin = "jia";
                break;
            case 23166:
                strPinYin = "tou";
                break;
            case 23167:
                strPinYin = "xu";
                break;
            case 23168:
                strPinYin = "yu";
                break;
            case 23169:
                strPinYin = "wei";
                break;
            case 23170:
                strPinYin = "ti";
                break;
            case 23171:
                strPinYin = "rou";
                break;
            case 23172:
                strPinYin = "mei";
                break;
            case 23173:
                strPinYin = "dan";
                break;
            case 23174:
                strPinYin = "ruan";
                break;
            case 23175:
                strPinYin = "qin";
                break;
            case 23176:
                strPinYin = "none";
                break;
            case 23177:
                strPinYin = "wu";
                break;
            case 23178:
                strPinYin = "qian";
                break;
            case 23179:
                strPinYin = "chun";
                break;
            case 23180:
                strPinYin = "mao";
                break;
            case 23181:
                strPinYin = "fu";
                break;
            case 23182:
                strPinYin = "jie";
                break;
            case 23183:
                strPinYin = "duan";
                break;
            case 23184:
                strPinYin = "xi";
                break;
            case 23185:
                strPinYin = "zhong";
                break;
            case 23186:
                strPinYin = "mei";
                break;
            case 23187:
                strPinYin = "huang";
                break;
            case 23188:
                strPinYin = "mian";
                break;
            case 23189:
                strPinYin = "an";
                break;
            case 23190:
                strPinYin = "ying";
                break;
            case 23191:
                strPinYin = "xuan";
                break;
            case 23192:
                strPinYin = "none";
                break;
            case 23193:
                strPinYin = "wei";
                break;
            case 23194:
                strPinYin = "mei";
                break;
            case 23195:
                strPinYin = "yuan";
                break;
            case 23196:
                strPinYin = "zhen";
                break;
            case 23197:
                strPinYin = "qiu";
                break;
            // 'ti shi' lists 'ti' first. Splitting gives 'ti' and 'shi', both of which appear
            // alone elsewhere, e.g. 'ti' at 23170 and 'shi' at 22488.
            case 23198:
                strPinYin = "ti shi";
                break;
            case 23199:
                strPinYin = "xie";
                break;
            case 23200:
                strPinYin = "tuo";
                break;
            case 23201:
                strPinYin = "lian";
                break;
            case 23202:
                strPinYin = "mao";
                break;
            case 23203:
                strPinYin = "ran";
                break;
            case 23204:
                strPinYin = "si";
                break;
            case 23205:
                strPinYin = "pian";
                break;
            case 23206:
                strPinYin = "wei";
                break;
            case 23207:
                strPinYin = "wa";
                break;
            case 23208:
                strPinYin = "jiu";
                break;
            case 23209:
                strPinYin = "hu";
                break;
            case 23210:
                strPinYin = "ao";
                break;
            case 23211:
                strPinYin = "none";
                break;
            case 23212:
                strPinYin = "bao";
                break;
            case 23213:
                strPinYin = "xu";
                break;
            case 23214:
                strPinYin = "tou";
                break;
            case 23215:
                strPinYin = "gui";
                break;
            case 23216:
                strPinYin = "zou";
                break;
            case 23217:
                strPinYin = "yao";
                break;
            case 23218:
                strPinYin = "pi";
                break;
            case 23219:
                strPinYin = "xi";
                break;
            case 23220:
                strPinYin = "yuan";
                break;
            case 23221:
                strPinYin = "ying";
                break;
            case 23222:
                strPinYin = "rong";
                break;
            case 23223:
                strPinYin = "ru";
                break;
            case 23224:
                strPinYin = "chi";
                break;
            case 23225:
                strPinYin = "liu";
                break;
            case 23226:
                strPinYin = "mei";
                break;
            case 23227:
                strPinYin = "pan";
                break;
            case 23228:
                strPinYin = "ao";
                break;
            case 23229:
                strPinYin = "ma";
                break;
            case 23230:
                strPinYin = "gou";
                break;
            case 23231:
                strPinYin = "kui";
                break;
            case 23232:
                strPinYin = "qin";
                break;
            case 23233:
                strPinYin = "jia";
                break;
            case 23234:
                strPinYin = "sao";
                break;
            case 23235:
                strPinYin = "zhen";
                break;
            case 23236:
                strPinYin = "yuan";
                break;
            case 23237:
                strPinYin = "cha";
                break;
            case 23238:
                strPinYin = "yong";
                break;
            case 23239:
                strPinYin = "ming";
                break;
            case 23240:
                strPinYin = "ying";
                break;
            case 23241:
                strPinYin = "ji";
                break;
            case 23242:
                strPinYin = "su";
                break;
            case 23243:
                strPinYin = "niao";
                break;
            case 23244:
                strPinYin = "xian";
                break;
            // 'tao yao' pairs two rhyming tokens. First-token use returns 'tao', the sole result
            // for 22871, and second-token use returns 'yao', the sole result for 22829.
            case 23245:
                strPinYin = "tao yao";
                break;
            case 23246:
                strPinYin = "pang";
                break;
            case 23247:
                strPinYin = "lang";
                break;
            case 23248:
                strPinYin = "niao";
                break;
            case 23249:
                strPinYin = "bao";
                break;
            case 23250:
                strPinYin = "ai";
                break;
            case 23251:
                strPinYin = "pi";
                break;
            case 23252:
                strPinYin = "pin";
                break;
            case 23253:
                strPinYin = "yi";
                break;
            case 23254:
                strPinYin = "piao";
                break;
            case 23255:
                strPinYin = "yu";
                break;
            case 23256:
                strPinYin = "lei";
                break;
            case 23257:
                strPinYin = "xuan";
                break;
            case 23258:
                strPinYin = "man";
                break;
            case 23259:
                strPinYin = "yi";
                break;
            case 23260:
                strPinYin = "zhang";
                break;
            case 23261:
                strPinYin = "kang";
                break;
            case 23262:
                strPinYin = "yong";
                break;
            case 23263:
                strPinYin = "ni";
                break;
            case 23264:
                strPinYin = "li";
                break;
            case 23265:
                strPinYin = "di";
                break;
            case 23266:
                strPinYin = "gui";
                break;
            case 23267:
                strPinYin = "yan";
                break;
            case 23268:
                strPinYin = "jin";
                break;
            case 23269:
                strPinYin = "zhuan";
                break;
            case 23270:
                strPinYin = "chang";
                break;
            case 23271:
                strPinYin = "ce";
                break;
            // 'han ran' has two three-letter tokens, so the literal is seven characters with the
            // space at index 3. indexOf(' ') returns 3 and substring(0, 3) gives 'han'.
            case 23272:
                strPinYin = "han ran";
                break;
            case 23273:
                strPinYin = "nen";
                break;
            case 23274:
                strPinYin = "lao";
                break;
            case 23275:
                strPinYin = "mo";
                break;
            case 23276:
                strPinYin = "zhe";
                break;
            case 23277:
                strPinYin = "hu";
                break;
            case 23278:
                strPinYin = "hu";
                break;
            case 23279:
                strPinYin = "ao";
                break;
            case 23280:
                strPinYin = "nen";
                break;
            case 23281:
                strPinYin = "qiang";
                break;
            case 23282:
                strPinYin = "none";
                break;
            case 23283:
                strPinYin = "bi";
                break;
            case 23284:
                strPinYin = "gu";
                break;
            case 23285:
                strPinYin = "wu";
                break;
            case 23286:
                strPinYin = "qiao";
                break;
            case 23287:
                strPinYin = "tuo";
                break;
            case 23288:
                strPinYin = "zhan";
                break;
            case 23289:
                strPinYin = "mao";
                break;
            case 23290:
                strPinYin = "xian";
                break;
            case 23291:
                strPinYin = "xian";
                break;
            case 23292:
                strPinYin = "mo";
                break;
            case 23293:
                strPinYin = "liao";
                break;
            case 23294:
                strPinYin = "lian";
                break;
            case 23295:
                strPinYin = "hua";
                break;
            case 23296:
                strPinYin = "gui";
                break;
            case 23297:
                strPinYin = "deng";
                break;
            case 23298:
                strPinYin = "zhi";
                break;
            case 23299:
                strPinYin = "xu";
                break;
            case 23300:
                strPinYin = "none";
                break;
            case 23301:
                strPinYin = "hua";
                break;
            case 23302:
                strPinYin = "xi";
                break;
            case 23303:
                strPinYin = "hui";
                break;
            case 23304:
                strPinYin = "rao";
                break;
            case 23305:
                strPinYin = "xi";
                break;
            case 23306:
                strPinYin = "yan";
                break;
            case 23307:
                strPinYin = "chan";
                break;
            case 23308:
                strPinYin = "jiao";
                break;
            case 23309:
                strPinYin = "mei";
                break;
            case 23310:
                strPinYin = "fan";
                break;
            case 23311:
                strPinYin = "fan";
                break;
            case 23312:
                strPinYin = "xian";
                break;
            case 23313:
                strPinYin = "yi";
                break;
            case 23314:
                strPinYin = "wei";
                break;
            case 23315:
                strPinYin = "chan";
                break;
            case 23316:
                strPinYin = "fan";
                break;
            case 23317:
                strPinYin = "shi";
                break;
            case 23318:
                strPinYin = "bi";
                break;
            case 23319:
                strPinYin = "shan";
                break;
            case 23320:
                strPinYin = "sui";
                break;
            case 23321:
                strPinYin = "qiang";
                break;
            case 23322:
                strPinYin = "lian";
                break;
            // Three readings in fifteen characters, including two spaces; split(" ") yields
            // 'huan', 'qiong' and 'xuan'. Code that caps a reading at a fixed width shorter than
            // fifteen would cut this literal, while splitting first keeps every token whole.
            case 23323:
                strPinYin = "huan qiong xuan";
                break;
            case 23324:
                strPinYin = "none";
                break;
            case 23325:
                strPinYin = "niao";
                break;
            case 23326:
                strPinYin = "dong";
                break;
            case 23327:
                strPinYin = "yi";
                break;
            case 23328:
                strPinYin = "can";
                break;
            case 23329:
                strPinYin = "ai";
                break;
            case 23330:
                strPinYin = "niang";
                break;
            case 23331:
                strPinYin = "ning";
                break;
            case 23332:
                strPinYin = "ma";
                break;
            case 23333:
                strPinYin = "tiao";
                break;
            case 23334:
                strPinYin = "chou";
                break;
            case 23335:
                strPinYin = "jin";
                break;
            case 23336:
                strPinYin = "ci";
                break;
            case 23337:
                strPinYin = "yu";
                break;
            case 23338:
                strPinYin = "pin";
                break;
            case 23339:
                strPinYin = "none";
                break;
            case 23340:
                strPinYin = "xu";
                break;
            case 23341:
                strPinYin = "nai";
                break;
            case 23342:
                strPinYin = "yan";
                break;
            case 23343:
                strPinYin = "tai";
                break;
            case 23344:
                strPinYin = "ying";
                break;
            case 23345:
                strPinYin = "can";
                break;
            case 23346:
                strPinYin = "niao";
                break;
            case 23347:
                strPinYin = "none";
                break;
            case 23348:
                strPinYin = "ying";
                break;
            case 23349:
                strPinYin = "mian";
                break;
            case 23350:
                strPinYin = "none";
                break;
            case 23351:
                strPinYin = "ma";
                break;
            case 23352:
                strPinYin = "shen";
                break;
            case 23353:
                strPinYin = "xing";
                break;
            case 23354:
                strPinYin = "ni";
                break;
            case 23355:
                strPinYin = "du";
                break;
            case 23356:
                strPinYin = "liu";
                break;
            case 23357:
                strPinYin = "yuan";
                break;
            case 23358:
                strPinYin = "lan";
                break;
            case 23359:
                strPinYin = "yan";
                break;
            case 23360:
                strPinYin = "shuang";
                break;
            case 23361:
                strPinYin = "ling";
                break;
            case 23362:
                strPinYin = "jiao";
                break;
            case 23363:
                strPinYin = "niang";
                break;
            case 23364:
                strPinYin = "lan";
                break;
            case 23365:
                strPinYin = "xian";
                break;
            case 23366:
                strPinYin = "ying";
                break;
            case 23367:
                strPinYin = "shuang";
                break;
            case 23368:
                strPinYin = "shuai";
                break;
            case 23369:
                strPinYin = "quan";
                break;
            case 23370:
                strPinYin = "mi";
                break;
            case 23371:
                strPinYin = "li";
                break;
            case 23372:
                strPinYin = "luan";
                break;
            case 23373:
                strPinYin = "yan";
                break;
            case 23374:
                strPinYin = "zhu";
                break;
            case 23375:
                strPinYin = "lan";
                break;
            case 23376:
                strPinYin = "zi";
                break;
            case 23377:
                strPinYin = "jie";
                break;
            case 23378:
                strPinYin = "jue";
                break;
            case 23379:
                strPinYin = "jue";
                break;
            case 23380:
                strPinYin = "kong";
                break;
            case 23381:
                strPinYin = "yun";
                break;
            case 23382:
                strPinYin = "zi";
                break;
            case 23383:
                strPinYin = "zi";
                break;
            case 23384:
                strPinYin = "cun";
                break;
            case 23385:
                strPinYin = "sun";
                break;
            case 23386:
                strPinYin = "fu";
                break;
            // 'bei bo' splits into 'bei' and 'bo', and 'bo' is also returned alone by 23417.
            // First-token use files this code under 'bei', alongside 22791.
            case 23387:
                strPinYin = "bei bo";
                break;
            case 23388:
                strPinYin = "zi";
                break;
            case 23389:
                strPinYin = "xiao";
                break;
            case 23390:
                strPinYin = "xin";
                break;
            case 23391:
                strPinYin = "meng";
                break;
            case 23392:
                strPinYin = "si";
                break;
            case 23393:
                strPinYin = "tai";
                break;
            case 23394:
                strPinYin = "bao";
                break;
            case 23395:
                strPinYin = "ji";
                break;
            case 23396:
                strPinYin = "gu";
                break;
            case 23397:
                strPinYin = "nu";
                break;
            case 23398:
                strPinYin = "xue";
                break;
            case 23399:
                strPinYin = "none";
                break;
            case 23400:
                strPinYin = "chan";
                break;
            case 23401:
                strPinYin = "hai";
                break;
            case 23402:
                strPinYin = "luan";
                break;
            case 23403:
                strPinYin = "sun";
                break;
            case 23404:
                strPinYin = "nao";
                break;
            case 23405:
                strPinYin = "mie";
                break;
            case 23406:
                strPinYin = "cong";
                break;
            case 23407:
                strPinYin = "jian";
                break;
            case 23408:
                strPinYin = "shu";
                break;
            // 'chan can' pairs tokens with the initials 'ch' and 'c'. charAt(0) gives 'c' for both
            // tokens, so a single-letter initial cannot tell them apart, whereas the full tokens
            // differ.
            case 23409:
                strPinYin = "chan can";
                break;
            case 23410:
                strPinYin = "ya";
                break;
            case 23411:
                strPinYin = "zi";
                break;
            case 23412:
                strPinYin = "ni";
                break;
            case 23413:
                strPinYin = "fu";
                break;
            case 23414:
                strPinYin = "zi";
                break;
            case 23415:
                strPinYin = "li";
                break;
            // 'xue xiao' has two tokens starting with 'x', of lengths three and four. The literal
            // is eight characters long with its space at index 3.
            case 23416:
                strPinYin = "xue xiao";
                break;
            case 23417:
                strPinYin = "bo";
                break;
            case 23418:
                strPinYin = "ru";
                break;
            case 23419:
                strPinYin = "nai";
                break;
            case 23420:
                strPinYin = "nie";
                break;
            case 23421:
                strPinYin = "nie";
                break;
            case 23422:
                strPinYin = "ying";
                break;
            case 23423:
                strPinYin = "luan";
                break;
            case 23424:
                strPinYin = "mian";
                break;
            case 23425:
                strPinYin = "ning";
                break;
            case 23426:
                strPinYin = "rong";
                break;
            case 23427:
                strPinYin = "ta";
                break;
            case 23428:
                strPinYin = "gui";
                break;
            // 'zhai zhe' keeps the initial 'zh' in both tokens. Code 23528 returns plain 'zhai'
            // and 22481 returns plain 'zhe'.
            case 23429:
                strPinYin = "zhai zhe";
                break;
            case 23430:
                strPinYin = "qiong";
                break;
            case 23431:
                strPinYin = "yu";
                break;
            case 23432:
                strPinYin = "shou";
                break;
            case 23433:
                strPinYin = "an";
                break;
            case 23434:
                strPinYin = "tu";
                break;
            case 23435:
                strPinYin = "song";
                break;
            case 23436:
                strPinYin = "wan";
                break;
            case 23437:
                strPinYin = "rou";
                break;
            case 23438:
                strPinYin = "yao";
                break;
            case 23439:
                strPinYin = "hong";
                break;
            case 23440:
                strPinYin = "yi";
                break;
            case 23441:
                strPinYin = "jing";
                break;
            case 23442:
                strPinYin = "zhun";
                break;
            case 23443:
                strPinYin = "mi";
                break;
            case 23444:
                strPinYin = "guai";
                break;
            case 23445:
                strPinYin = "dang";
                break;
            case 23446:
                strPinYin = "hong";
                break;
            case 23447:
                strPinYin = "zong";
                break;
            case 23448:
                strPinYin = "guan";
                break;
            case 23449:
                strPinYin = "zhou";
                break;
            case 23450:
                strPinYin = "ding";
                break;
            // 'wan yuan' splits into 'wan' and 'yuan', each of which is a single reading
            // elsewhere, for example at 22502 and 22636.
            case 23451:
                strPinYin = "wan yuan";
                break;
            case 23452:
                strPinYin = "yi";
                break;
            case 23453:
                strPinYin = "bao";
                break;
            case 23454:
                strPinYin = "shi";
                break;
            case 23455:
                strPinYin = "shi";
                break;
            case 23456:
                strPinYin = "chong";
                break;
            case 23457:
                strPinYin = "shen";
                break;
            case 23458:
                strPinYin = "ke";
                break;
            case 23459:
                strPinYin = "xuan";
                break;
            case 23460:
                strPinYin = "shi";
                break;
            case 23461:
                strPinYin = "you";
                break;
            case 23462:
                strPinYin = "huan";
                break;
            case 23463:
                strPinYin = "yi";
                break;
            case 23464:
                strPinYin = "tiao";
                break;
            case 23465:
                strPinYin = "shi";
                break;
            case 23466:
                strPinYin = "xian";
                break;
            case 23467:
                strPinYin = "gong";
                break;
            case 23468:
                strPinYin = "cheng";
                break;
            case 23469:
                strPinYin = "qun";
                break;
            case 23470:
                strPinYin = "gong";
                break;
            case 23471:
                strPinYin = "xiao";
                break;
            case 23472:
                strPinYin = "zai";
                break;
            case 23473:
                strPinYin = "zha";
                break;
            case 23474:
                strPinYin = "bao";
                break;
            case 23475:
                strPinYin = "hai";
                break;
            case 23476:
                strPinYin = "yan";
                break;
            case 23477:
                strPinYin = "xiao";
                break;
            // Three tokens, 'jia', 'gu' and 'jie', in a ten-character literal. The middle token
            // has only two letters, so fixed-width parsing would misplace the third; splitting on
            // spaces recovers all three.
            case 23478:
                strPinYin = "jia gu jie";
                break;
            case 23479:
                strPinYin = "shen";
                break;
            case 23480:
                strPinYin = "chen";
                break;
            case 23481:
                strPinYin = "rong";
                break;
            case 23482:
                strPinYin = "huang";
                break;
            case 23483:
                strPinYin = "mi";
                break;
            case 23484:
                strPinYin = "kou";
                break;
            case 23485:
                strPinYin = "kuan";
                break;
            case 23486:
                strPinYin = "bin";
                break;
            // 'su xiu' is followed by 'cai shen' for 23488, two neighbouring codes that each hold
            // two readings. A caller joining results for a run of codes with spaces would merge
            // their tokens into one flat sequence. It would then lose which code each token came
            // from unless it keeps the results apart.
            case 23487:
                strPinYin = "su xiu";
                break;
            case 23488:
                strPinYin = "cai shen";
                break;
            case 23489:
                strPinYin = "zan";
                break;
            case 23490:
                strPinYin = "ji";
                break;
            case 23491:
                strPinYin = "yuan";
                break;
            case 23492:
                strPinYin = "ji";
                break;
            case 23493:
                strPinYin = "yin";
                break;
            case 23494:
                strPinYin = "mi";
                break;
            case 23495:
                strPinYin = "kou";
                break;
            case 23496:
                strPinYin = "qing";
                break;
            case 23497:
                strPinYin = "he";
                break;
            case 23498:
                strPinYin = "zhen";
                break;
            case 23499:
                strPinYin = "jian";
                break;
            case 23500:
                strPinYin = "fu";
                break;
            case 23501:
                strPinYin = "ning";
                break;
            case 23502:
                strPinYin = "bing";
                break;
            case 23503:
                strPinYin = "huan";
                break;
            case 23504:
                strPinYin = "mei";
                break;
            case 23505:
                strPinYin = "qin";
                break;
            case 23506:
                strPinYin = "han";
                break;
            case 23507:
                strPinYin = "yu";
                break;
            case 23508:
                strPinYin = "shi";
                break;
            case 23509:
                strPinYin = "ning";
                break;
            case 23510:
                strPinYin = "jin";
                break;
            case 23511:
                strPinYin = "ning";
                break;
            case 23512:
                strPinYin = "zhi";
                break;
            case 23513:
                strPinYin = "yu";
                break;
            case 23514:
                strPinYin = "bao";
                break;
            case 23515:
                strPinYin = "kuan";
                break;
            case 23516:
                strPinYin = "ning";
                break;
            case 23517:
                strPinYin = "qin";
                break;
            case 23518:
                strPinYin = "mo";
                break;
            case 23519:
                strPinYin = "cha";
                break;
            case 23520:
                strPinYin = "ju";
                break;
            case 23521:
                strPinYin = "gua";
                break;
            case 23522:
                strPinYin = "qin";
                break;
            case 23523:
                strPinYin = "hu";
                break;
            case 23524:
                strPinYin = "wu";
                break;
            case 23525:
                strPinYin = "liao";
                break;
            case 23526:
                strPinYin = "shi";
                break;
            case 23527:
                strPinYin = "ning";
                break;
            case 23528:
                strPinYin = "zhai";
                break;
            case 23529:
                strPinYin = "shen";
                break;
            case 23530:
                strPinYin = "wei";
                break;
            case 23531:
                strPinYin = "xie";
                break;
            case 23532:
                strPinYin = "kuan";
                break;
            case 23533:
                strPinYin = "hui";
                break;
            case 23534:
                strPinYin = "liao";
                break;
            case 23535:
                strPinYin = "jun";
                break;
            case 23536:
                strPinYin = "huan";
                break;
            case 23537:
                strPinYin = "yi";
                break;
            case 23538:
                strPinYin = "yi";
                break;
            case 23539:
                strPinYin = "bao";
                break;
            case 23540:
                strPinYin = "qin";
                break;
            case 23541:
                strPinYin = "chong";
                break;
            case 23542:
                strPinYin = "bao";
                break;
            case 23543:
                strPinYin = "feng";
                break;
            case 23544:
                strPinYin = "cun";
                break;
            case 23545:
                strPinYin = "dui";
                break;
            case 23546:
                strPinYin = "si";
                break;
            // 'xun xin' recurs for 23563, sixteen codes later. Codes 22489 and 22758 return plain
            // 'xun', so first-token grouping joins all four codes.
            case 23547:
                strPinYin = "xun xin";
                break;
            case 23548:
                strPinYin = "dao";
                break;
            // Here the colon falls mid-string, right before the space: 'lu: luo' splits into 'lu:'
            // and 'luo'. A split on ': ' instead of ' ' would break this literal in the wrong
            // place, yielding 'lu' and 'luo'.
            case 23549:
                strPinYin = "lu: luo";
                break;
            case 23550:
                strPinYin = "dui";
                break;
            case 23551:
                strPinYin = "shou";
                break;
            case 23552:
                strPinYin = "po";
                break;
            case 23553:
                strPinYin = "feng";
                break;
            case 23554:
                strPinYin = "zhuan";
                break;
            case 23555:
                strPinYin = "fu";
                break;
            // 'she shi ye' has three tokens, the first two sharing the initial 'sh'. Splitting on
            // spaces gives an array of length three, and the last token 'ye' is also the sole
            // reading of 22492.
            case 23556:
                strPinYin = "she shi ye";
                break;
            case 23557:
                strPinYin = "ke";
                break;
            // 23558 and 23559 both return 'jiang qiang', while 24375, 24378 and 24394 return the
            // same two tokens as 'qiang jiang'. First-token grouping therefore puts these codes
            // under different keys, 'jiang' here and 'qiang' there, though their token sets are
            // equal.
            case 23558:
                strPinYin = "jiang qiang";
                break;
            case 23559:
                strPinYin = "jiang qiang";
                break;
            case 23560:
                strPinYin = "zhuan";
                break;
            case 23561:
                strPinYin = "wei yu";
                break;
            case 23562:
                strPinYin = "zun";
                break;
            case 23563:
                strPinYin = "xun xin";
                break;
            case 23564:
                strPinYin = "shu";
                break;
            case 23565:
                strPinYin = "dui";
                break;
            case 23566:
                strPinYin = "dao";
                break;
            case 23567:
                strPinYin = "xiao";
                break;
            case 23568:
                strPinYin = "ji";
                break;
            case 23569:
                strPinYin = "shao";
                break;
            // 23570, 23571 and 23572 all return 'er', three consecutive codes with one result. The
            // literal has only two letters and no space, so it splits into a single token.
            case 23570:
                strPinYin = "er";
                break;
            case 23571:
                strPinYin = "er";
                break;
            case 23572:
                strPinYin = "er";
                break;
            case 23573:
                strPinYin = "ga";
                break;
            case 23574:
                strPinYin = "jian";
                break;
            case 23575:
                strPinYin = "shu";
                break;
            case 23576:
                strPinYin = "chen";
                break;
            case 23577:
                strPinYin = "shang";
                break;
            case 23578:
                strPinYin = "shang";
                break;
            case 23579:
                strPinYin = "yuan";
                break;
            case 23580:
                strPinYin = "ga";
                break;
            case 23581:
                strPinYin = "chang";
                break;
            case 23582:
                strPinYin = "liao";
                break;
            case 23583:
                strPinYin = "xian";
                break;
            case 23584:
                strPinYin = "xian";
                break;
            case 23585:
                strPinYin = "none";
                break;
            // 23586 and 23587 return 'wang you', 23588 returns plain 'you', and 23593 to 23595
            // return plain 'wang'. Among 23586..23595, 'wang' is the first token for five codes
            // and the whole result for three. 'you' is the whole result for one.
            case 23586:
                strPinYin = "wang you";
                break;
            case 23587:
                strPinYin = "wang you";
                break;
            case 23588:
                strPinYin = "you";
                break;
            case 23589:
                strPinYin = "liao";
                break;
            case 23590:
                strPinYin = "liao";
                break;
            case 23591:
                strPinYin = "yao";
                break;
            // 'mang pang' pairs tokens that differ only in the first letter. Comparing from index
            // 1 onward would find them equal, so token equality must cover the whole token.
            case 23592:
                strPinYin = "mang pang";
                break;
            case 23593:
                strPinYin = "wang";
                break;
            case 23594:
                strPinYin = "wang";
                break;
            case 23595:
                strPinYin = "wang";
                break;
            case 23596:
                strPinYin = "ga";
                break;
            case 23597:
                strPinYin = "yao";
                break;
            case 23598:
                strPinYin = "duo";
                break;
            case 23599:
                strPinYin = "kui";
                break;
            case 23600:
                strPinYin = "zhong";
                break;
            case 23601:
                strPinYin = "jiu";
                break;
            case 23602:
                strPinYin = "gan";
                break;
            case 23603:
                strPinYin = "gu";
                break;
            // 23604 through 23607 return 'gan', and 23602 does too, with 23603 'gu' breaking the
            // run. Adjacent codes with equal results are common here, and nothing merges them;
            // each keeps its own case.
            case 23604:
                strPinYin = "gan";
                break;
            case 23605:
                strPinYin = "gan";
                break;
            case 23606:
                strPinYin = "gan";
                break;
            case 23607:
                strPinYin = "gan";
                break;
            case 23608:
                strPinYin = "shi";
                break;
            case 23609:
                strPinYin = "yin";
                break;
            // 'chi che' pairs two tokens whose first two letters agree, so startsWith("ch") on the
            // result matches. The same test also matches 'chan can' and 'chou zhou'.
            case 23610:
                strPinYin = "chi che";
                break;
            case 23611:
                strPinYin = "kao";
                break;
            case 23612:
                strPinYin = "ni";
                break;
            case 23613:
                strPinYin = "jin";
                break;
            case 23614:
                strPinYin = "wei yi";
                break;
            // Three tokens: 'niao', 'sui' and 'ni', with the shortest last. A caller reading up to
            // the first space gets 'niao', the result 23243 returns alone.
            case 23615:
                strPinYin = "niao sui ni";
                break;
            case 23616:
                strPinYin = "ju";
                break;
            case 23617:
                strPinYin = "pi";
                break;
            case 23618:
                strPinYin = "ceng";
                break;
            case 23619:
                strPinYin = "xi";
                break;
            case 23620:
                strPinYin = "bi";
                break;
            case 23621:
                strPinYin = "ju ji";
                break;
            case 23622:
                strPinYin = "jie";
                break;
            case 23623:
                strPinYin = "tian";
                break;
            case 23624:
                strPinYin = "qu";
                break;
            case 23625:
                strPinYin = "ti";
                break;
            case 23626:
                strPinYin = "jie";
                break;
            case 23627:
                strPinYin = "wu";
                break;
            case 23628:
                strPinYin = "diao";
                break;
            case 23629:
                strPinYin = "shi";
                break;
            case 23630:
                strPinYin = "shi";
                break;
            // 'ping bing' pairs tokens that differ only in the first letter. Code 23643 returns
            // plain 'ping', and 24182 and 24183 return plain 'bing'.
            case 23631:
                strPinYin = "ping bing";
                break;
            case 23632:
                strPinYin = "ji";
                break;
            case 23633:
                strPinYin = "xie";
                break;
            case 23634:
                strPinYin = "chen";
                break;
            case 23635:
                strPinYin = "xi";
                break;
            case 23636:
                strPinYin = "ni";
                break;
            case 23637:
                strPinYin = "zhan";
                break;
            case 23638:
                strPinYin = "xi";
                break;
            case 23639:
                strPinYin = "none";
                break;
            case 23640:
                strPinYin = "man";
                break;
            case 23641:
                strPinYin = "e";
                break;
            case 23642:
                strPinYin = "lou";
                break;
            case 23643:
                strPinYin = "ping";
                break;
            case 23644:
                strPinYin = "ti";
                break;
            case 23645:
                strPinYin = "fei";
                break;
            case 23646:
                strPinYin = "shu zhu";
                break;
            case 23647:
                strPinYin = "xie";
                break;
            case 23648:
                strPinYin = "tu";
                break;
            // 23649 and 23650 both return 'lu:', as does 23653. These single-token literals end in
            // a colon, so equals("lu") is false for them; 'lu' without the colon is a different
            // result, returned for instance by 22646.
            case 23649:
                strPinYin = "lu:";
                break;
            case 23650:
                strPinYin = "lu:";
                break;
            case 23651:
                strPinYin = "xi";
                break;
            case 23652:
                strPinYin = "ceng";
                break;
            case 23653:
                strPinYin = "lu:";
                break;
            case 23654:
                strPinYin = "ju";
                break;
            case 23655:
                strPinYin = "xie";
                break;
            case 23656:
                strPinYin = "ju";
                break;
            case 23657:
                strPinYin = "jue";
                break;
            case 23658:
                strPinYin = "liao";
                break;
            case 23659:
                strPinYin = "jue";
                break;
            case 23660:
                strPinYin = "shu zhu";
                break;
            case 23661:
                strPinYin = "xi";
                break;
            case 23662:
                strPinYin = "che";
                break;
            // 'tun zhun' has tokens of three and four letters, and splitting yields both. 'zhun'
            // alone is the result for 22523 and 23442.
            case 23663:
                strPinYin = "tun zhun";
                break;
            case 23664:
                strPinYin = "ni";
                break;
            case 23665:
                strPinYin = "shan";
                break;
            case 23666:
                strPinYin = "wa";
                break;
            case 23667:
                strPinYin = "xian";
                break;
            case 23668:
                strPinYin = "li";
                break;
            case 23669:
                strPinYin = "e";
                break;
            // 23670 and 23671 both return 'none', two adjacent codes inside the span with no
            // reading. A loop over a range of codes can meet 'none' several times in a row and
            // must check each result.
            case 23670:
                strPinYin = "none";
                break;
            case 23671:
                strPinYin = "none";
                break;
            case 23672:
                strPinYin = "long";
                break;
            case 23673:
                strPinYin = "yi ge";
                break;
            case 23674:
                strPinYin = "qi";
                break;
            case 23675:
                strPinYin = "ren";
                break;
            case 23676:
                strPinYin = "wu";
                break;
            case 23677:
                strPinYin = "han";
                break;
            case 23678:
                strPinYin = "shen";
                break;
            case 23679:
                strPinYin = "yu";
                break;
            case 23680:
                strPinYin = "chu";
                break;
            case 23681:
                strPinYin = "sui";
                break;
            case 23682:
                strPinYin = "qi";
                break;
            case 23683:
                strPinYin = "none";
                break;
            case 23684:
                strPinYin = "yue";
                break;
            case 23685:
                strPinYin = "ban";
                break;
            case 23686:
                strPinYin = "yao";
                break;
            case 23687:
                strPinYin = "ang";
                break;
            case 23688:
                strPinYin = "ya";
                break;
            case 23689:
                strPinYin = "wu";
                break;
            case 23690:
                strPinYin = "jie";
                break;
            case 23691:
                strPinYin = "e";
                break;
            case 23692:
                strPinYin = "ji";
                break;
            case 23693:
                strPinYin = "qian";
                break;
            case 23694:
                strPinYin = "fen";
                break;
            case 23695:
                strPinYin = "wan";
                break;
            case 23696:
                strPinYin = "qi";
                break;
            case 23697:
                strPinYin = "cen";
                break;
            case 23698:
                strPinYin = "qian";
                break;
            case 23699:
                strPinYin = "qi";
                break;
            case 23700:
                strPinYin = "cha";
                break;
            case 23701:
                strPinYin = "jie";
                break;
            case 23702:
                strPinYin = "qu";
                break;
            case 23703:
                strPinYin = "gang";
                break;
            case 23704:
                strPinYin = "xian";
                break;
            case 23705:
                strPinYin = "ao";
                break;
            case 23706:
                strPinYin = "lan";
                break;
            case 23707:
                strPinYin = "dao";
                break;
            case 23708:
                strPinYin = "ba";
                break;
            case 23709:
                strPinYin = "zhai";
                break;
            case 23710:
                strPinYin = "zuo";
                break;
            case 23711:
                strPinYin = "yang";
                break;
            case 23712:
                strPinYin = "ju";
                break;
            case 23713:
                strPinYin = "gang";
                break;
            case 23714:
                strPinYin = "ke";
                break;
            case 23715:
                strPinYin = "gou";
                break;
            case 23716:
                strPinYin = "xue";
                break;
            case 23717:
                strPinYin = "bo";
                break;
            case 23718:
                strPinYin = "li";
                break;
            case 23719:
                strPinYin = "tiao";
                break;
            case 23720:
                strPinYin = "qu";
                break;
            case 23721:
                strPinYin = "yan";
                break;
            case 23722:
                strPinYin = "fu";
                break;
            case 23723:
                strPinYin = "xiu";
                break;
            case 23724:
                strPinYin = "jia";
                break;
            case 23725:
                strPinYin = "ling";
                break;
            case 23726:
                strPinYin = "tuo";
                break;
            case 23727:
                strPinYin = "pei";
                break;
            case 23728:
                strPinYin = "you";
                break;
            case 23729:
                strPinYin = "dai";
                break;
            case 23730:
                strPinYin = "kuang";
                break;
            case 23731:
                strPinYin = "yue";
                break;
            case 23732:
                strPinYin = "qu";
                break;
            case 23733:
                strPinYin = "hu";
                break;
            case 23734:
                strPinYin = "po";
                break;
            case 23735:
                strPinYin = "min";
                break;
            case 23736:
                strPinYin = "an";
                break;
            case 23737:
                strPinYin = "tiao";
                break;
            case 23738:
                strPinYin = "ling";
                break;
            case 23739:
                strPinYin = "chi";
                break;
            case 23740:
                strPinYin = "none";
                break;
            case 23741:
                strPinYin = "dong";
                break;
            case 23742:
                strPinYin = "none";
                break;
            case 23743:
                strPinYin = "kui";
                break;
            case 23744:
                strPinYin = "xiu";
                break;
            case 23745:
                strPinYin = "mao";
                break;
            case 23746:
                strPinYin = "tong";
                break;
            case 23747:
                strPinYin = "xue";
                break;
            case 23748:
                strPinYin = "yi";
                break;
            case 23749:
                strPinYin = "none";
                break;
            case 23750:
                strPinYin = "he";
                break;
            case 23751:
                strPinYin = "ke";
                break;
            case 23752:
                strPinYin = "luo";
                break;
            case 23753:
                strPinYin = "e";
                break;
            case 23754:
                strPinYin = "fu";
                break;
            case 23755:
                strPinYin = "xun";
                break;
            case 23756:
                strPinYin = "die";
                break;
            case 23757:
                strPinYin = "lu";
                break;
            case 23758:
                strPinYin = "lang";
                break;
            case 23759:
                strPinYin = "er";
                break;
            case 23760:
                strPinYin = "gai";
                break;
            case 23761:
                strPinYin = "quan";
                break;
            // 'tong dong' here, while 24683 returns 'dong tong', the same tokens reversed. The
            // literals are unequal, so only a token-set comparison treats the two codes as sharing
            // readings.
            case 23762:
                strPinYin = "tong dong";
                break;
            case 23763:
                strPinYin = "yi";
                break;
            case 23764:
                strPinYin = "mu";
                break;
            case 23765:
                strPinYin = "shi";
                break;
            case 23766:
                strPinYin = "an";
                break;
            case 23767:
                strPinYin = "wei";
                break;
            case 23768:
                strPinYin = "hu";
                break;
            // In 'zhi shi' both tokens end in 'i' and start with a two-letter initial. charAt(0)
            // gives 'z', while the second reading would give 's'.
            case 23769:
                strPinYin = "zhi shi";
                break;
            case 23770:
                strPinYin = "mi";
                break;
            case 23771:
                strPinYin = "li";
                break;
            case 23772:
                strPinYin = "ji";
                break;
            case 23773:
                strPinYin = "tong";
                break;
            case 23774:
                strPinYin = "kui";
                break;
            case 23775:
                strPinYin = "you";
                break;
            case 23776:
                strPinYin = "none";
                break;
            case 23777:
                strPinYin = "xia";
                break;
            case 23778:
                strPinYin = "li";
                break;
            case 23779:
                strPinYin = "yao";
                break;
            // 'jiao qiao' recurs for 23968. The first token 'jiao' also stands alone for 23011 and
            // 23047.
            case 23780:
                strPinYin = "jiao qiao";
                break;
            case 23781:
                strPinYin = "zheng";
                break;
            case 23782:
                strPinYin = "luan";
                break;
            case 23783:
                strPinYin = "jiao";
                break;
            case 23784:
                strPinYin = "e";
                break;
            case 23785:
                strPinYin = "e";
                break;
            case 23786:
                strPinYin = "yu";
                break;
            case 23787:
                strPinYin = "ye";
                break;
            case 23788:
                strPinYin = "bu";
                break;
            case 23789:
                strPinYin = "qiao";
                break;
            case 23790:
                strPinYin = "qun";
                break;
            case 23791:
                strPinYin = "feng";
                break;
            case 23792:
                strPinYin = "feng";
                break;
            case 23793:
                strPinYin = "nao";
                break;
            case 23794:
                strPinYin = "li";
                break;
            case 23795:
                strPinYin = "you";
                break;
            case 23796:
                strPinYin = "xian";
                break;
            case 23797:
                strPinYin = "hong";
                break;
            case 23798:
                strPinYin = "dao";
                break;
            case 23799:
                strPinYin = "shen";
                break;
            case 23800:
                strPinYin = "cheng";
                break;
            case 23801:
                strPinYin = "tu";
                break;
            case 23802:
                strPinYin = "geng";
                break;
            case 23803:
                strPinYin = "jun";
                break;
            case 23804:
                strPinYin = "hao";
                break;
            case 23805:
                strPinYin = "xia";
                break;
            case 23806:
                strPinYin = "yin";
                break;
            // 'wu yu' has two two-letter tokens, so the literal is five characters with the space
            // at index 2.
            case 23807:
                strPinYin = "wu yu";
                break;
            case 23808:
                strPinYin = "lang";
                break;
            case 23809:
                strPinYin = "kan";
                break;
            case 23810:
                strPinYin = "lao";
                break;
            case 23811:
                strPinYin = "lai";
                break;
            case 23812:
                strPinYin = "xian";
                break;
            case 23813:
                strPinYin = "que";
                break;
            case 23814:
                strPinYin = "kong";
                break;
            case 23815:
                strPinYin = "chong";
                break;
            case 23816:
                strPinYin = "chong";
                break;
            case 23817:
                strPinYin = "ta";
                break;
            case 23818:
                strPinYin = "none";
                break;
            case 23819:
                strPinYin = "hua";
                break;
            case 23820:
                strPinYin = "ju";
                break;
            case 23821:
                strPinYin = "lai";
                break;
            case 23822:
                strPinYin = "qi";
                break;
            case 23823:
                strPinYin = "min";
                break;
            case 23824:
                strPinYin = "kun";
                break;
            case 23825:
                strPinYin = "kun";
                break;
            case 23826:
                strPinYin = "zu";
                break;
            case 23827:
                strPinYin = "gu";
                break;
            case 23828:
                strPinYin = "cui";
                break;
            case 23829:
                strPinYin = "ya";
                break;
            // The first token of 'ya ai' matches the preceding code 23829, whose result is plain
            // 'ya'. The neighbours thus agree on the first token while their whole strings differ.
            case 23830:
                strPinYin = "ya ai";
                break;
            case 23831:
                strPinYin = "gang";
                break;
            case 23832:
                strPinYin = "lun";
                break;
            case 23833:
                strPinYin = "lun";
                break;
            case 23834:
                strPinYin = "leng";
                break;
            case 23835:
                strPinYin = "jue";
                break;
            case 23836:
                strPinYin = "duo";
                break;
            case 23837:
                strPinYin = "cheng";
                break;
            case 23838:
                strPinYin = "guo";
                break;
            case 23839:
                strPinYin = "yin";
                break;
            case 23840:
                strPinYin = "dong";
                break;
            case 23841:
                strPinYin = "han";
                break;
            case 23842:
                strPinYin = "zheng";
                break;
            case 23843:
                strPinYin = "wei";
                break;
            // In 'yao xiao' the first token is the sole result for 23870 and 23972. Splitting
            // exposes 'xiao', the sole result of 23389.
            case 23844:
                strPinYin = "yao xiao";
                break;
            case 23845:
                strPinYin = "pi";
                break;
            case 23846:
                strPinYin = "yan";
                break;
            case 23847:
                strPinYin = "song";
                break;
            case 23848:
                strPinYin = "jie";
                break;
            case 23849:
                strPinYin = "beng";
                break;
            case 23850:
                strPinYin = "zu";
                break;
            case 23851:
                strPinYin = "jue";
                break;
            case 23852:
                strPinYin = "dong";
                break;
            case 23853:
                strPinYin = "zhan";
                break;
            case 23854:
                strPinYin = "gu";
                break;
            case 23855:
                strPinYin = "yin";
                break;
            case 23856:
                strPinYin = "zi";
                break;
            case 23857:
                strPinYin = "ze";
                break;
            case 23858:
                strPinYin = "huang";
                break;
            case 23859:
                strPinYin = "yu";
                break;
            // 'wei wai' has tokens that differ only in their second letter. A comparison of
            // initials alone, 'w', cannot separate them; full-token equals does.
            case 23860:
                strPinYin = "wei wai";
                break;
            case 23861:
                strPinYin = "yang";
                break;
            case 23862:
                strPinYin = "feng";
                break;
            case 23863:
                strPinYin = "qiu";
                break;
            case 23864:
                strPinYin = "dun";
                break;
            case 23865:
                strPinYin = "ti";
                break;
            case 23866:
                strPinYin = "yi";
                break;
            case 23867:
                strPinYin = "zhi";
                break;
            case 23868:
                strPinYin = "shi";
                break;
            case 23869:
                strPinYin = "zai";
                break;
            case 23870:
                strPinYin = "yao";
                break;
            case 23871:
                strPinYin = "e";
                break;
            case 23872:
                strPinYin = "zhu";
                break;
            case 23873:
                strPinYin = "kan";
                break;
            case 23874:
                strPinYin = "lu:";
                break;
            case 23875:
                strPinYin = "yan";
                break;
            case 23876:
                strPinYin = "mei";
                break;
            case 23877:
                strPinYin = "gan";
                break;
            case 23878:
                strPinYin = "ji";
                break;
            case 23879:
                strPinYin = "ji";
                break;
            case 23880:
                strPinYin = "huan";
                break;
            case 23881:
                strPinYin = "ting";
                break;
            case 23882:
                strPinYin = "sheng";
                break;
            case 23883:
                strPinYin = "mei";
                break;
            // The first token of 'qian kan' is the whole result for 22545 and 22649, so
            // first-token grouping puts this code with those. The second token begins with 'k' and
            // changes no initial taken from the start of the string.
            case 23884:
                strPinYin = "qian kan";
                break;
            case 23885:
                strPinYin = "wu";
                break;
            case 23886:
                strPinYin = "yu";
                break;
            case 23887:
                strPinYin = "zong";
                break;
            case 23888:
                strPinYin = "lan";
                break;
            // 'jie he' pairs three- and two-letter tokens; the space is at index 3, and
            // substring(4) gives 'he'.
            case 23889:
                strPinYin = "jie he";
                break;
            case 23890:
                strPinYin = "yan";
                break;
            case 23891:
                strPinYin = "yan";
                break;
            case 23892:
                strPinYin = "wei";
                break;
            case 23893:
                strPinYin = "zong";
                break;
            case 23894:
                strPinYin = "cha";
                break;
            case 23895:
                strPinYin = "sui";
                break;
            case 23896:
                strPinYin = "rong";
                break;
            case 23897:
                strPinYin = "ke";
                break;
            case 23898:
                strPinYin = "qin";
                break;
            case 23899:
                strPinYin = "yu";
                break;
            case 23900:
                strPinYin = "qi";
                break;
            case 23901:
                strPinYin = "lou";
                break;
            case 23902:
                strPinYin = "tu";
                break;
            case 23903:
                strPinYin = "dui";
                break;
            case 23904:
                strPinYin = "xi";
                break;
            case 23905:
                strPinYin = "weng";
                break;
            case 23906:
                strPinYin = "cang";
                break;
            case 23907:
                strPinYin = "dang";
                break;
            case 23908:
                strPinYin = "rong";
                break;
            case 23909:
                strPinYin = "jie";
                break;
            case 23910:
                strPinYin = "ai";
                break;
            case 23911:
                strPinYin = "liu";
                break;
            case 23912:
                strPinYin = "wu";
                break;
            case 23913:
                strPinYin = "song";
                break;
            case 23914:
                strPinYin = "qiao";
                break;
            case 23915:
                strPinYin = "zi";
                break;
            case 23916:
                strPinYin = "wei";
                break;
            case 23917:
                strPinYin = "beng";
                break;
            case 23918:
                strPinYin = "dian";
                break;
            case 23919:
                strPinYin = "cuo";
                break;
            case 23920:
                strPinYin = "qian";
                break;
            case 23921:
                strPinYin = "yong";
                break;
            case 23922:
                strPinYin = "nie";
                break;
            case 23923:
                strPinYin = "cuo";
                break;
            case 23924:
                strPinYin = "ji";
                break;
            // 23925 and 23926 both return 'none'. Adjacent 'none' entries also occur at
            // 23670–23671 and 24637–24638, so filtering for 'none' is needed throughout the span,
            // not near one spot.
            case 23925:
                strPinYin = "none";
                break;
            case 23926:
                strPinYin = "none";
                break;
            case 23927:
                strPinYin = "song";
                break;
            case 23928:
                strPinYin = "zong";
                break;
            case 23929:
                strPinYin = "jiang";
                break;
            case 23930:
                strPinYin = "liao";
                break;
            case 23931:
                strPinYin = "none";
                break;
            case 23932:
                strPinYin = "chan";
                break;
            case 23933:
                strPinYin = "di";
                break;
            case 23934:
                strPinYin = "cen";
                break;
            case 23935:
                strPinYin = "ding";
                break;
            case 23936:
                strPinYin = "tu die";
                break;
            case 23937:
                strPinYin = "lou";
                break;
            case 23938:
                strPinYin = "zhang";
                break;
            case 23939:
                strPinYin = "zhan";
                break;
            case 23940:
                strPinYin = "zhan";
                break;
            case 23941:
                strPinYin = "ao";
                break;
            case 23942:
                strPinYin = "cao";
                break;
            case 23943:
                strPinYin = "qu";
                break;
            case 23944:
                strPinYin = "qiang";
                break;
            case 23945:
                strPinYin = "zui";
                break;
            case 23946:
                strPinYin = "zui";
                break;
            case 23947:
                strPinYin = "dao";
                break;
            case 23948:
                strPinYin = "dao";
                break;
            case 23949:
                strPinYin = "xi";
                break;
            case 23950:
                strPinYin = "yu";
                break;
            case 23951:
                strPinYin = "bo";
                break;
            case 23952:
                strPinYin = "long";
                break;
            case 23953:
                strPinYin = "xiang";
                break;
            case 23954:
                strPinYin = "ceng";
                break;
            case 23955:
                strPinYin = "bo";
                break;
            case 23956:
                strPinYin = "qin";
                break;
            case 23957:
                strPinYin = "jiao";
                break;
            case 23958:
                strPinYin = "yan";
                break;
            case 23959:
                strPinYin = "lao";
                break;
            case 23960:
                strPinYin = "zhan";
                break;
            case 23961:
                strPinYin = "lin";
                break;
            case 23962:
                strPinYin = "liao";
                break;
            case 23963:
                strPinYin = "liao";
                break;
            case 23964:
                strPinYin = "jin";
                break;
            case 23965:
                strPinYin = "deng";
                break;
            case 23966:
                strPinYin = "duo";
                break;
            case 23967:
                strPinYin = "zun";
                break;
            case 23968:
                strPinYin = "jiao qiao";
                break;
            case 23969:
                strPinYin = "gui";
                break;
            case 23970:
                strPinYin = "yao";
                break;
            case 23971:
                strPinYin = "qiao";
                break;
            case 23972:
                strPinYin = "yao";
                break;
            case 23973:
                strPinYin = "jue";
                break;
            case 23974:
                strPinYin = "zhan";
                break;
            case 23975:
                strPinYin = "yi";
                break;
            case 23976:
                strPinYin = "xue";
                break;
            case 23977:
                strPinYin = "nao";
                break;
            case 23978:
                strPinYin = "ye";
                break;
            case 23979:
                strPinYin = "ye";
                break;
            case 23980:
                strPinYin = "yi";
                break;
            case 23981:
                strPinYin = "e";
                break;
            case 23982:
                strPinYin = "xian";
                break;
            case 23983:
                strPinYin = "ji";
                break;
            case 23984:
                strPinYin = "xie";
                break;
            case 23985:
                strPinYin = "ke";
                break;
            case 23986:
                strPinYin = "sui";
                break;
            case 23987:
                strPinYin = "di";
                break;
            case 23988:
                strPinYin = "ao";
                break;
            case 23989:
                strPinYin = "zui";
                break;
            case 23990:
                strPinYin = "none";
                break;
            case 23991:
                strPinYin = "yi";
                break;
            case 23992:
                strPinYin = "rong";
                break;
            case 23993:
                strPinYin = "dao";
                break;
            case 23994:
                strPinYin = "ling";
                break;
            case 23995:
                strPinYin = "za";
                break;
            case 23996:
                strPinYin = "yu";
                break;
            case 23997:
                strPinYin = "yue";
                break;
            case 23998:
                strPinYin = "yin";
                break;
            case 23999:
                strPinYin = "none";
                break;
            // Position check: 24000 - 22464 = 1536. Every code in the span is handled the same
            // way; nothing in the method depends on which part of the span a code falls in.
            case 24000:
                strPinYin = "jie";
                break;
            case 24001:
                strPinYin = "li";
                break;
            // 'sui xi' splits into 'sui' and 'xi'. The first token is the whole result for 22499
            // and 22878.
            case 24002:
                strPinYin = "sui xi";
                break;
            case 24003:
                strPinYin = "long";
                break;
            case 24004:
                strPinYin = "long";
                break;
            case 24005:
                strPinYin = "dian";
                break;
            case 24006:
                strPinYin = "ying";
                break;
            case 24007:
                strPinYin = "xi";
                break;
            case 24008:
                strPinYin = "ju";
                break;
            case 24009:
                strPinYin = "chan";
                break;
            case 24010:
                strPinYin = "ying";
                break;
            case 24011:
                strPinYin = "kui";
                break;
            case 24012:
                strPinYin = "yan";
                break;
            case 24013:
                strPinYin = "wei";
                break;
            case 24014:
                strPinYin = "nao";
                break;
            case 24015:
                strPinYin = "quan";
                break;
            case 24016:
                strPinYin = "chao";
                break;
            case 24017:
                strPinYin = "cuan";
                break;
            case 24018:
                strPinYin = "luan";
                break;
            case 24019:
                strPinYin = "dian";
                break;
            case 24020:
                strPinYin = "dian";
                break;
            case 24021:
                strPinYin = "nie";
                break;
            case 24022:
                strPinYin = "yan";
                break;
            case 24023:
                strPinYin = "yan";
                break;
            case 24024:
                strPinYin = "yan";
                break;
            case 24025:
                strPinYin = "nao";
                break;
            case 24026:
                strPinYin = "yan";
                break;
            case 24027:
                strPinYin = "chuan";
                break;
            case 24028:
                strPinYin = "gui";
                break;
            case 24029:
                strPinYin = "chuan";
                break;
            case 24030:
                strPinYin = "zhou";
                break;
            case 24031:
                strPinYin = "huang";
                break;
            case 24032:
                strPinYin = "jing";
                break;
            case 24033:
                strPinYin = "xun";
                break;
            case 24034:
                strPinYin = "chao";
                break;
            case 24035:
                strPinYin = "chao";
                break;
            case 24036:
                strPinYin = "lie";
                break;
            case 24037:
                strPinYin = "gong";
                break;
            case 24038:
                strPinYin = "zuo";
                break;
            case 24039:
                strPinYin = "qiao";
                break;
            case 24040:
                strPinYin = "ju";
                break;
            case 24041:
                strPinYin = "gong";
                break;
            // 24042, 24044 and 24045 return 'none', with 24043 returning 'wu' between them. Three
            // of the four codes from 24042 to 24045 therefore have no reading.
            case 24042:
                strPinYin = "none";
                break;
            case 24043:
                strPinYin = "wu";
                break;
            case 24044:
                strPinYin = "none";
                break;
            case 24045:
                strPinYin = "none";
                break;
            // 'cha chai ci' has three tokens with the same initial 'c'. Splitting gives 'cha',
            // 'chai' and 'ci', and since 'cha' is a prefix of 'chai', only exact token comparison
            // separates them.
            case 24046:
                strPinYin = "cha chai ci";
                break;
            case 24047:
                strPinYin = "qiu";
                break;
            case 24048:
                strPinYin = "qiu";
                break;
            case 24049:
                strPinYin = "ji";
                break;
            case 24050:
                strPinYin = "yi";
                break;
            case 24051:
                strPinYin = "si";
                break;
            case 24052:
                strPinYin = "ba";
                break;
            case 24053:
                strPinYin = "zhi";
                break;
            case 24054:
                strPinYin = "zhao";
                break;
            // 'xiang hang' has tokens of five and four letters with different initials. Text up to
            // the first space gives 'xiang', the sole result of 22789.
            case 24055:
                strPinYin = "xiang hang";
                break;
            case 24056:
                strPinYin = "yi";
                break;
            case 24057:
                strPinYin = "jin";
                break;
            case 24058:
                strPinYin = "xun";
                break;
            case 24059:
                strPinYin = "juan";
                break;
            case 24060:
                strPinYin = "none";
                break;
            case 24061:
                strPinYin = "xun";
                break;
            case 24062:
                strPinYin = "jin";
                break;
            case 24063:
                strPinYin = "fu";
                break;
            case 24064:
                strPinYin = "za";
                break;
            case 24065:
                strPinYin = "bi";
                break;
            case 24066:
                strPinYin = "shi";
                break;
            case 24067:
                strPinYin = "bu";
                break;
            case 24068:
                strPinYin = "ding";
                break;
            case 24069:
                strPinYin = "shuai";
                break;
            case 24070:
                strPinYin = "fan";
                break;
            case 24071:
                strPinYin = "nie";
                break;
            case 24072:
                strPinYin = "shi";
                break;
            case 24073:
                strPinYin = "fen";
                break;
            case 24074:
                strPinYin = "pa";
                break;
            case 24075:
                strPinYin = "zhi";
                break;
            case 24076:
                strPinYin = "xi";
                break;
            case 24077:
                strPinYin = "hu";
                break;
            case 24078:
                strPinYin = "dan";
                break;
            case 24079:
                strPinYin = "wei";
                break;
            case 24080:
                strPinYin = "zhang";
                break;
            case 24081:
                strPinYin = "tang";
                break;
            case 24082:
                strPinYin = "dai";
                break;
            case 24083:
                strPinYin = "ma";
                break;
            case 24084:
                strPinYin = "pei";
                break;
            case 24085:
                strPinYin = "pa";
                break;
            case 24086:
                strPinYin = "tie";
                break;
            case 24087:
                strPinYin = "fu";
                break;
            case 24088:
                strPinYin = "lian";
                break;
            case 24089:
                strPinYin = "zhi";
                break;
            case 24090:
                strPinYin = "zhou";
                break;
            case 24091:
                strPinYin = "bo";
                break;
            case 24092:
                strPinYin = "zhi";
                break;
            case 24093:
                strPinYin = "di";
                break;
            case 24094:
                strPinYin = "mo";
                break;
            case 24095:
                strPinYin = "yi";
                break;
            case 24096:
                strPinYin = "yi";
                break;
            case 24097:
                strPinYin = "ping";
                break;
            case 24098:
                strPinYin = "qia";
                break;
            case 24099:
                strPinYin = "juan";
                break;
            case 24100:
                strPinYin = "ru";
                break;
            // Both tokens of 'shuai shuo' start with 'shu', so startsWith("shu") succeeds on
            // either. It also succeeds on plain 'shu' at 22513, so exact equality is needed to
            // tell 'shu', 'shuai' and 'shuo' apart.
            case 24101:
                strPinYin = "shuai shuo";
                break;
            case 24102:
                strPinYin = "dai";
                break;
            case 24103:
                strPinYin = "zhen";
                break;
            case 24104:
                strPinYin = "shui";
                break;
            case 24105:
                strPinYin = "qiao";
                break;
            case 24106:
                strPinYin = "zhen";
                break;
            case 24107:
                strPinYin = "shi";
                break;
            case 24108:
                strPinYin = "qun";
                break;
            case 24109:
                strPinYin = "xi";
                break;
            case 24110:
                strPinYin = "bang";
                break;
            case 24111:
                strPinYin = "dai";
                break;
            case 24112:
                strPinYin = "gui";
                break;
            // 'chou dao' recurs for 24172. Its second token 'dao' is the sole result of 23548 and
            // 23566.
            case 24113:
                strPinYin = "chou dao";
                break;
            case 24114:
                strPinYin = "ping";
                break;
            case 24115:
                strPinYin = "zhang";
                break;
            case 24116:
                strPinYin = "sha";
                break;
            case 24117:
                strPinYin = "wan";
                break;
            case 24118:
                strPinYin = "dai";
                break;
            case 24119:
                strPinYin = "wei";
                break;
            case 24120:
                strPinYin = "chang";
                break;
            case 24121:
                strPinYin = "sha";
                break;
            case 24122:
                strPinYin = "qi";
                break;
            case 24123:
                strPinYin = "ze";
                break;
            case 24124:
                strPinYin = "guo";
                break;
            case 24125:
                strPinYin = "mao";
                break;
            case 24126:
                strPinYin = "du";
                break;
            case 24127:
                strPinYin = "hou";
                break;
            // In 'zhen zheng' the first token is a prefix of the second. After splitting,
            // equals("zhen") matches only the first token, while startsWith would match both.
            case 24128:
                strPinYin = "zhen zheng";
                break;
            case 24129:
                strPinYin = "xu";
                break;
            case 24130:
                strPinYin = "mi";
                break;
            case 24131:
                strPinYin = "wei";
                break;
            case 24132:
                strPinYin = "wo";
                break;
            case 24133:
                strPinYin = "fu";
                break;
            case 24134:
                strPinYin = "yi";
                break;
            case 24135:
                strPinYin = "bang";
                break;
            case 24136:
                strPinYin = "ping";
                break;
            case 24137:
                strPinYin = "none";
                break;
            case 24138:
                strPinYin = "gong";
                break;
            case 24139:
                strPinYin = "pan";
                break;
            case 24140:
                strPinYin = "huang";
                break;
            // 'dao tao' pairs tokens that differ only in the initial letter. Compare 'tao' alone
            // at 22871 and 'dao' alone at 22740.
            case 24141:
                strPinYin = "dao tao";
                break;
            case 24142:
                strPinYin = "mi";
                break;
            case 24143:
                strPinYin = "jia";
                break;
            case 24144:
                strPinYin = "teng";
                break;
            case 24145:
                strPinYin = "hui";
                break;
            case 24146:
                strPinYin = "zhong";
                break;
            case 24147:
                strPinYin = "sen";
                break;
            case 24148:
                strPinYin = "man";
                break;
            case 24149:
                strPinYin = "mu";
                break;
            case 24150:
                strPinYin = "biao";
                break;
            case 24151:
                strPinYin = "guo";
                break;
            case 24152:
                strPinYin = "ze";
                break;
            case 24153:
                strPinYin = "mu";
                break;
            case 24154:
                strPinYin = "bang";
                break;
            case 24155:
                strPinYin = "zhang";
                break;
            case 24156:
                strPinYin = "jiong";
                break;
            case 24157:
                strPinYin = "chan";
                break;
            case 24158:
                strPinYin = "fu";
                break;
            case 24159:
                strPinYin = "zhi";
                break;
            case 24160:
                strPinYin = "hu";
                break;
            case 24161:
                strPinYin = "fan";
                break;
            // 'chuang zhuang' is thirteen characters with a six-letter first token. indexOf(' ')
            // returns 6, and substring(7) gives 'zhuang'.
            case 24162:
                strPinYin = "chuang zhuang";
                break;
            case 24163:
                strPinYin = "bi";
                break;
            case 24164:
                strPinYin = "bi";
                break;
            case 24165:
                strPinYin = "none";
                break;
            case 24166:
                strPinYin = "mi";
                break;
            case 24167:
                strPinYin = "qiao";
                break;
            case 24168:
                strPinYin = "dan";
                break;
            case 24169:
                strPinYin = "fen";
                break;
            case 24170:
                strPinYin = "meng";
                break;
            case 24171:
                strPinYin = "bang";
                break;
            case 24172:
                strPinYin = "chou dao";
                break;
            case 24173:
                strPinYin = "mie";
                break;
            case 24174:
                strPinYin = "chu";
                break;
            case 24175:
                strPinYin = "jie";
                break;
            case 24176:
                strPinYin = "xian";
                break;
            case 24177:
                strPinYin = "lan";
                break;
            case 24178:
                strPinYin = "gan";
                break;
            case 24179:
                strPinYin = "ping";
                break;
            case 24180:
                strPinYin = "nian";
                break;
            case 24181:
                strPinYin = "jian";
                break;
            case 24182:
                strPinYin = "bing";
                break;
            case 24183:
                strPinYin = "bing";
                break;
            case 24184:
                strPinYin = "xing";
                break;
            case 24185:
                strPinYin = "gan";
                break;
            case 24186:
                strPinYin = "yao";
                break;
            case 24187:
                strPinYin = "huan";
                break;
            case 24188:
                strPinYin = "you";
                break;
            case 24189:
                strPinYin = "you";
                break;
            case 24190:
                strPinYin = "ji";
                break;
            // 'guang an' recurs for 24195 and 24291, and 24288 returns 'chang an'. The token 'an'
            // is second in all four literals. Only splitting finds it, and then it also matches
            // plain 'an' at 22511.
            case 24191:
                strPinYin = "guang an";
                break;
            case 24192:
                strPinYin = "pi";
                break;
            case 24193:
                strPinYin = "ting";
                break;
            case 24194:
                strPinYin = "ze";
                break;
            case 24195:
                strPinYin = "guang an";
                break;
            case 24196:
                strPinYin = "zhuang";
                break;
            case 24197:
                strPinYin = "mo";
                break;
            case 24198:
                strPinYin = "qing";
                break;
            case 24199:
                strPinYin = "bi";
                break;
            case 24200:
                strPinYin = "qin";
                break;
            case 24201:
                strPinYin = "dun";
                break;
            case 24202:
                strPinYin = "chuang";
                break;
            case 24203:
                strPinYin = "gui";
                break;
            case 24204:
                strPinYin = "ya";
                break;
            case 24205:
                strPinYin = "bai";
                break;
            case 24206:
                strPinYin = "jie";
                break;
            case 24207:
                strPinYin = "xu";
                break;
            case 24208:
                strPinYin = "lu";
                break;
            case 24209:
                strPinYin = "wu";
                break;
            case 24210:
                strPinYin = "none";
                break;
            case 24211:
                strPinYin = "ku";
                break;
            case 24212:
                strPinYin = "ying";
                break;
            // 'di de' splits into 'di' and 'de'. 'de' stands alone at 24499 and 24503 further on,
            // and 'di' stands alone at 22474 and other codes.
            case 24213:
                strPinYin = "di de";
                break;
            case 24214:
                strPinYin = "pao";
                break;
            case 24215:
                strPinYin = "dian";
                break;
            case 24216:
                strPinYin = "ya";
                break;
            case 24217:
                strPinYin = "miao";
                break;
            case 24218:
                strPinYin = "geng";
                break;
            case 24219:
                strPinYin = "ci";
                break;
            case 24220:
                strPinYin = "fu";
                break;
            case 24221:
                strPinYin = "tong";
                break;
            case 24222:
                strPinYin = "pang";
                break;
            case 24223:
                strPinYin = "fei";
                break;
            case 24224:
                strPinYin = "xiang";
                break;
            case 24225:
                strPinYin = "yi";
                break;
            case 24226:
                strPinYin = "zhi";
                break;
            case 24227:
                strPinYin = "tiao";
                break;
            case 24228:
                strPinYin = "zhi";
                break;
            case 24229:
                strPinYin = "xiu";
                break;
            // In 'du duo', 'du' is a prefix of 'duo', so startsWith on tokens cannot separate them
            // while equals can. 'du' alone is the result for 22581.
            case 24230:
                strPinYin = "du duo";
                break;
            case 24231:
                strPinYin = "zuo";
                break;
            case 24232:
                strPinYin = "xiao";
                break;
            case 24233:
                strPinYin = "tu";
                break;
            case 24234:
                strPinYin = "gui";
                break;
            case 24235:
                strPinYin = "ku";
                break;
            // 'pang mang' lists 'pang' first, while 'mang pang' at 23592 holds the same tokens in
            // the opposite order. The two results are equal as token sets but not as strings.
            case 24236:
                strPinYin = "pang mang";
                break;
            case 24237:
                strPinYin = "ting";
                break;
            case 24238:
                strPinYin = "you";
                break;
            case 24239:
                strPinYin = "bu";
                break;
            case 24240:
                strPinYin = "bing";
                break;
            case 24241:
                strPinYin = "cheng";
                break;
            case 24242:
                strPinYin = "lai";
                break;
            // The two tokens of 'bi bei' also appear, in reverse order, among the three of 'pi bei
            // bi' at 22500. First-token grouping files this code under 'bi' and that one under
            // 'pi'.
            case 24243:
                strPinYin = "bi bei";
                break;
            case 24244:
                strPinYin = "ji";
                break;
            case 24245:
                strPinYin = "an";
                break;
            case 24246:
                strPinYin = "shu";
                break;
            case 24247:
                strPinYin = "kang";
                break;
            case 24248:
                strPinYin = "yong";
                break;
            case 24249:
                strPinYin = "tuo";
                break;
            case 24250:
                strPinYin = "song";
                break;
            case 24251:
                strPinYin = "shu";
                break;
            case 24252:
                strPinYin = "qing";
                break;
            case 24253:
                strPinYin = "yu";
                break;
            case 24254:
                strPinYin = "yu";
                break;
            case 24255:
                strPinYin = "miao";
                break;
            case 24256:
                strPinYin = "sou";
                break;
            // 'ce ci' has two two-letter tokens, so the literal is five characters long. Splitting
            // gives 'ce' and 'ci', and 'ce' stands alone for 22660.
            case 24257:
                strPinYin = "ce ci";
                break;
            case 24258:
                strPinYin = "xiang";
                break;
            case 24259:
                strPinYin = "fei";
                break;
            case 24260:
                strPinYin = "jiu";
                break;
            case 24261:
                strPinYin = "he";
                break;
            case 24262:
                strPinYin = "hui";
                break;
            case 24263:
                strPinYin = "liu";
                break;
            // 'sha xia' splits into 'sha', the sole result of 24116 and 24121, and 'xia', the sole
            // result of 22803.
            case 24264:
                strPinYin = "sha xia";
                break;
            case 24265:
                strPinYin = "lian";
                break;
            case 24266:
                strPinYin = "lang";
                break;
            case 24267:
                strPinYin = "sou";
                break;
            case 24268:
                strPinYin = "jian";
                break;
            case 24269:
                strPinYin = "pou";
                break;
            case 24270:
                strPinYin = "qing";
                break;
            case 24271:
                strPinYin = "jiu";
                break;
            case 24272:
                strPinYin = "jiu";
                break;
            // The first token 'qin' is the whole result for 23175, 23232 and several later codes,
            // so first-token grouping puts this code with them.
            case 24273:
                strPinYin = "qin jin";
                break;
            case 24274:
                strPinYin = "ao";
                break;
            case 24275:
                strPinYin = "kuo";
                break;
            case 24276:
                strPinYin = "lou";
                break;
            case 24277:
                strPinYin = "yin";
                break;
            case 24278:
                strPinYin = "liao";
                break;
            case 24279:
                strPinYin = "dai";
                break;
            case 24280:
                strPinYin = "lu";
                break;
            case 24281:
                strPinYin = "yi";
                break;
            case 24282:
                strPinYin = "chu";
                break;
            case 24283:
                strPinYin = "chan";
                break;
            case 24284:
                strPinYin = "tu";
                break;
            case 24285:
                strPinYin = "si";
                break;
            case 24286:
                strPinYin = "xin";
                break;
            case 24287:
                strPinYin = "miao";
                break;
            case 24288:
                strPinYin = "chang an";
                break;
            case 24289:
                strPinYin = "wu";
                break;
            case 24290:
                strPinYin = "fei";
                break;
            case 24291:
                strPinYin = "guang an";
                break;
            case 24292:
                strPinYin = "none";
                break;
            case 24293:
                strPinYin = "guai";
                break;
            case 24294:
                strPinYin = "bi";
                break;
            case 24295:
                strPinYin = "qiang";
                break;
            case 24296:
                strPinYin = "xie";
                break;
            case 24297:
                strPinYin = "lin";
                break;
            case 24298:
                strPinYin = "lin";
                break;
            case 24299:
                strPinYin = "liao";
                break;
            case 24300:
                strPinYin = "lu";
                break;
            case 24301:
                strPinYin = "none";
                break;
            case 24302:
                strPinYin = "ying";
                break;
            case 24303:
                strPinYin = "xian";
                break;
            case 24304:
                strPinYin = "ting";
                break;
            case 24305:
                strPinYin = "yong";
                break;
            case 24306:
                strPinYin = "li";
                break;
            case 24307:
                strPinYin = "ting";
                break;
            case 24308:
                strPinYin = "yin";
                break;
            case 24309:
                strPinYin = "xun";
                break;
            case 24310:
                strPinYin = "yan";
                break;
            case 24311:
                strPinYin = "ting";
                break;
            case 24312:
                strPinYin = "di";
                break;
            case 24313:
                strPinYin = "po";
                break;
            case 24314:
                strPinYin = "jian";
                break;
            case 24315:
                strPinYin = "hui";
                break;
            case 24316:
                strPinYin = "nai";
                break;
            case 24317:
                strPinYin = "hui";
                break;
            case 24318:
                strPinYin = "gong";
                break;
            case 24319:
                strPinYin = "nian";
                break;
            case 24320:
                strPinYin = "kai";
                break;
            case 24321:
                strPinYin = "bian";
                break;
            case 24322:
                strPinYin = "yi";
                break;
            case 24323:
                strPinYin = "qi";
                break;
            // 'nong long' has tokens that differ only in the first letter. 'long' alone is the
            // result for 22751, 22752 and others, so any-token matching links this code to them
            // while first-token matching does not.
            case 24324:
                strPinYin = "nong long";
                break;
            case 24325:
                strPinYin = "fen";
                break;
            case 24326:
                strPinYin = "ju";
                break;
            case 24327:
                strPinYin = "yan";
                break;
            case 24328:
                strPinYin = "yi";
                break;
            // 'zang zhuang' reverses the token order of 'zhuang zang' at 22872. Whole-string
            // equality treats them as different results, while sorting the split tokens makes them
            // equal.
            case 24329:
                strPinYin = "zang zhuang";
                break;
            case 24330:
                strPinYin = "bi";
                break;
            case 24331:
                strPinYin = "yi";
                break;
            case 24332:
                strPinYin = "yi";
                break;
            case 24333:
                strPinYin = "er";
                break;
            case 24334:
                strPinYin = "san";
                break;
            case 24335:
                strPinYin = "shi";
                break;
            case 24336:
                strPinYin = "er";
                break;
            case 24337:
                strPinYin = "shi";
                break;
            case 24338:
                strPinYin = "shi";
                break;
            case 24339:
                strPinYin = "gong";
                break;
            case 24340:
                strPinYin = "diao";
                break;
            case 24341:
                strPinYin = "yin";
                break;
            case 24342:
                strPinYin = "hu";
                break;
            case 24343:
                strPinYin = "fu";
                break;
            case 24344:
                strPinYin = "hong";
                break;
            case 24345:
                strPinYin = "wu";
                break;
            case 24346:
                strPinYin = "tui";
                break;
            case 24347:
                strPinYin = "chi";
                break;
            case 24348:
                strPinYin = "qiang";
                break;
            case 24349:
                strPinYin = "ba";
                break;
            case 24350:
                strPinYin = "shen";
                break;
            case 24351:
                strPinYin = "di";
                break;
            case 24352:
                strPinYin = "zhang";
                break;
            case 24353:
                strPinYin = "jue";
                break;
            case 24354:
                strPinYin = "tao";
                break;
            case 24355:
                strPinYin = "fu";
                break;
            case 24356:
                strPinYin = "di";
                break;
            case 24357:
                strPinYin = "mi";
                break;
            case 24358:
                strPinYin = "xian";
                break;
            case 24359:
                strPinYin = "hu";
                break;
            case 24360:
                strPinYin = "chao";
                break;
            case 24361:
                strPinYin = "nu";
                break;
            case 24362:
                strPinYin = "jing";
                break;
            case 24363:
                strPinYin = "zhen";
                break;
            case 24364:
                strPinYin = "yi";
                break;
            case 24365:
                strPinYin = "mi";
                break;
            case 24366:
                strPinYin = "quan";
                break;
            case 24367:
                strPinYin = "wan";
                break;
            case 24368:
                strPinYin = "shao";
                break;
            case 24369:
                strPinYin = "ruo";
                break;
            case 24370:
                strPinYin = "xuan";
                break;
            case 24371:
                strPinYin = "jing";
                break;
            case 24372:
                strPinYin = "diao";
                break;
            case 24373:
                strPinYin = "zhang";
                break;
            case 24374:
                strPinYin = "jiang";
                break;
            // 'qiang jiang' here and at 24378 and 24394 reverses 'jiang qiang' at 23558 and 23559.
            // Five codes share the same two tokens under two different literal orders.
            case 24375:
                strPinYin = "qiang jiang";
                break;
            case 24376:
                strPinYin = "beng";
                break;
            // 'dan tan' is also the result for 24382 and 24392, interleaved with the 'qiang jiang'
            // entries at 24375, 24378 and 24394. The literal is seven characters with the space at
            // index 3.
            case 24377:
                strPinYin = "dan tan";
                break;
            case 24378:
                strPinYin = "qiang jiang";
                break;
            case 24379:
                strPinYin = "bi";
                break;
            case 24380:
                strPinYin = "bi";
                break;
            case 24381:
                strPinYin = "she";
                break;
            case 24382:
                strPinYin = "dan tan";
                break;
            case 24383:
                strPinYin = "jian";
                break;
            case 24384:
                strPinYin = "gou";
                break;
            case 24385:
                strPinYin = "none";
                break;
            case 24386:
                strPinYin = "fa";
                break;
            case 24387:
                strPinYin = "bi";
                break;
            case 24388:
                strPinYin = "kou";
                break;
            case 24389:
                strPinYin = "none";
                break;
            case 24390:
                strPinYin = "bie";
                break;
            case 24391:
                strPinYin = "xiao";
                break;
            case 24392:
                strPinYin = "dan tan";
                break;
            case 24393:
                strPinYin = "kuang";
                break;
            case 24394:
                strPinYin = "qiang jiang";
                break;
            case 24395:
                strPinYin = "hong";
                break;
            case 24396:
                strPinYin = "mi";
                break;
            case 24397:
                strPinYin = "kuo";
                break;
            case 24398:
                strPinYin = "wan";
                break;
            case 24399:
                strPinYin = "jue";
                break;
            case 24400:
                strPinYin = "ji";
                break;
            case 24401:
                strPinYin = "ji";
                break;
            case 24402:
                strPinYin = "gui";
                break;
            case 24403:
                strPinYin = "dang";
                break;
            case 24404:
                strPinYin = "lu";
                break;
            case 24405:
                strPinYin = "lu";
                break;
            case 24406:
                strPinYin = "tuan";
                break;
            case 24407:
                strPinYin = "hui";
                break;
            case 24408:
                strPinYin = "zhi";
                break;
            case 24409:
                strPinYin = "hui";
                break;
            case 24410:
                strPinYin = "hui";
                break;
            // 24411 through 24414 return 'yi', four consecutive codes with one result, and 24322
            // and 24328 return it too. A reverse lookup from 'yi' has many codes to choose from.
            case 24411:
                strPinYin = "yi";
                break;
            case 24412:
                strPinYin = "yi";
                break;
            case 24413:
                strPinYin = "yi";
                break;
            case 24414:
                strPinYin = "yi";
                break;
            case 24415:
                strPinYin = "huo";
                break;
            case 24416:
                strPinYin = "huo";
                break;
            case 24417:
                strPinYin = "shan";
                break;
            case 24418:
                strPinYin = "xing";
                break;
            case 24419:
                strPinYin = "zhang";
                break;
            case 24420:
                strPinYin = "tong";
                break;
            case 24421:
                strPinYin = "yan";
                break;
            case 24422:
                strPinYin = "yan";
                break;
            case 24423:
                strPinYin = "yu";
                break;
            case 24424:
                strPinYin = "chi";
                break;
            case 24425:
                strPinYin = "cai";
                break;
            case 24426:
                strPinYin = "biao";
                break;
            case 24427:
                strPinYin = "diao";
                break;
            case 24428:
                strPinYin = "bin";
                break;
            case 24429:
                strPinYin = "peng";
                break;
            case 24430:
                strPinYin = "yong";
                break;
            case 24431:
                strPinYin = "piao";
                break;
            case 24432:
                strPinYin = "zhang";
                break;
            case 24433:
                strPinYin = "ying";
                break;
            case 24434:
                strPinYin = "chi";
                break;
            case 24435:
                strPinYin = "chi";
                break;
            case 24436:
                strPinYin = "zhuo";
                break;
            case 24437:
                strPinYin = "tuo";
                break;
            case 24438:
                strPinYin = "ji";
                break;
            // 'pang fang' has tokens that differ in the first letter only. First-token use gives
            // 'pang', the sole result of 23246 and 24222.
            case 24439:
                strPinYin = "pang fang";
                break;
            case 24440:
                strPinYin = "zhong";
                break;
            case 24441:
                strPinYin = "yi";
                break;
            case 24442:
                strPinYin = "wang";
                break;
            case 24443:
                strPinYin = "che";
                break;
            case 24444:
                strPinYin = "bi";
                break;
            case 24445:
                strPinYin = "di";
                break;
            case 24446:
                strPinYin = "ling";
                break;
            case 24447:
                strPinYin = "fu";
                break;
            case 24448:
                strPinYin = "wang";
                break;
            case 24449:
                strPinYin = "zheng";
                break;
            case 24450:
                strPinYin = "cu";
                break;
            case 24451:
                strPinYin = "wang";
                break;
            case 24452:
                strPinYin = "jing";
                break;
            case 24453:
                strPinYin = "dai";
                break;
            case 24454:
                strPinYin = "xi";
                break;
            case 24455:
                strPinYin = "xun";
                break;
            case 24456:
                strPinYin = "hen";
                break;
            case 24457:
                strPinYin = "yang";
                break;
            // Both tokens of 'huai hui' start with 'hu'. Exact token comparison is needed, since
            // 'hu' alone is also a result, for instance of 22774.
            case 24458:
                strPinYin = "huai hui";
                break;
            // 'lu:' again, a single token ending in a colon. Its length is three, one more than
            // 'lu' at 22646, so a caller measuring results in letters must count the colon as a
            // character.
            case 24459:
                strPinYin = "lu:";
                break;
            case 24460:
                strPinYin = "hou";
                break;
            case 24461:
                strPinYin = "wang";
                break;
            case 24462:
                strPinYin = "cheng";
                break;
            case 24463:
                strPinYin = "zhi";
                break;
            case 24464:
                strPinYin = "xu";
                break;
            case 24465:
                strPinYin = "jing";
                break;
            case 24466:
                strPinYin = "tu";
                break;
            case 24467:
                strPinYin = "cong";
                break;
            case 24468:
                strPinYin = "none";
                break;
            case 24469:
                strPinYin = "lai";
                break;
            case 24470:
                strPinYin = "cong";
                break;
            // In 'de dei' the first token is a prefix of the second. Code 24499 returns plain
            // 'de', so first-token grouping joins this code with it.
            case 24471:
                strPinYin = "de dei";
                break;
            case 24472:
                strPinYin = "pai";
                break;
            case 24473:
                strPinYin = "xi";
                break;
            case 24474:
                strPinYin = "none";
                break;
            case 24475:
                strPinYin = "qi";
                break;
            case 24476:
                strPinYin = "chang";
                break;
            case 24477:
                strPinYin = "zhi";
                break;
            // 'cong zong' has tokens that differ only in the first letter. 'cong' alone is the
            // result for 23107 and 24467.
            case 24478:
                strPinYin = "cong zong";
                break;
            case 24479:
                strPinYin = "zhou";
                break;
            case 24480:
                strPinYin = "lai";
                break;
            case 24481:
                strPinYin = "yu";
                break;
            case 24482:
                strPinYin = "xie";
                break;
            case 24483:
                strPinYin = "jie";
                break;
            case 24484:
                strPinYin = "jian";
                break;
            // 'chi shi' splits into 'chi' and 'shi', and charAt(0) gives 'c'. Compare 'zhi shi' at
            // 23769, whose second token is the same.
            case 24485:
                strPinYin = "chi shi";
                break;
            case 24486:
                strPinYin = "jia";
                break;
            case 24487:
                strPinYin = "bian";
                break;
            case 24488:
                strPinYin = "huang";
                break;
            case 24489:
                strPinYin = "fu";
                break;
            case 24490:
                strPinYin = "xun";
                break;
            case 24491:
                strPinYin = "wei";
                break;
            case 24492:
                strPinYin = "pang";
                break;
            case 24493:
                strPinYin = "yao";
                break;
            case 24494:
                strPinYin = "wei";
                break;
            case 24495:
                strPinYin = "xi";
                break;
            case 24496:
                strPinYin = "zheng";
                break;
            case 24497:
                strPinYin = "piao";
                break;
            case 24498:
                strPinYin = "chi";
                break;
            case 24499:
                strPinYin = "de";
                break;
            case 24500:
                strPinYin = "zheng";
                break;
            // 'zhi zheng' has first token 'zhi' and second 'zheng'. The preceding code, 24500,
            // returns plain 'zheng', so the neighbours share a token at different positions.
            case 24501:
                strPinYin = "zhi zheng";
                break;
            case 24502:
                strPinYin = "bie";
                break;
            case 24503:
                strPinYin = "de";
                break;
            case 24504:
                strPinYin = "chong";
                break;
            case 24505:
                strPinYin = "che";
                break;
            case 24506:
                strPinYin = "jiao";
                break;
            case 24507:
                strPinYin = "wei";
                break;
            // In 'jiao jia', 'jia' is a prefix of 'jiao'. After splitting, equals keeps them
            // apart, while a startsWith("jia") test matches both tokens.
            case 24508:
                strPinYin = "jiao jia";
                break;
            case 24509:
                strPinYin = "hui";
                break;
            case 24510:
                strPinYin = "mei";
                break;
            case 24511:
                strPinYin = "long";
                break;
            case 24512:
                strPinYin = "xiang";
                break;
            case 24513:
                strPinYin = "bao";
                break;
            case 24514:
                strPinYin = "qu";
                break;
            case 24515:
                strPinYin = "xin";
                break;
            case 24516:
                strPinYin = "xin";
                break;
            case 24517:
                strPinYin = "bi";
                break;
            case 24518:
                strPinYin = "yi";
                break;
            case 24519:
                strPinYin = "le";
                break;
            case 24520:
                strPinYin = "ren";
                break;
            case 24521:
                strPinYin = "dao";
                break;
            case 24522:
                strPinYin = "ding";
                break;
            case 24523:
                strPinYin = "gai";
                break;
            case 24524:
                strPinYin = "ji";
                break;
            case 24525:
                strPinYin = "ren";
                break;
            case 24526:
                strPinYin = "ren";
                break;
            case 24527:
                strPinYin = "chan";
                break;
            case 24528:
                strPinYin = "tan";
                break;
            case 24529:
                strPinYin = "te";
                break;
            // 'te tui tei' has three tokens, two of which start with 'te'. The preceding code,
            // 24529, returns plain 'te', so first-token grouping joins the two codes while
            // whole-string equality keeps them apart.
            case 24530:
                strPinYin = "te tui tei";
                break;
            case 24531:
                strPinYin = "gan";
                break;
            case 24532:
                strPinYin = "qi";
                break;
            case 24533:
                strPinYin = "dai";
                break;
            case 24534:
                strPinYin = "cun";
                break;
            case 24535:
                strPinYin = "zhi";
                break;
            case 24536:
                strPinYin = "wang";
                break;
            case 24537:
                strPinYin = "mang";
                break;
            case 24538:
                strPinYin = "xi";
                break;
            case 24539:
                strPinYin = "fan";
                break;
            case 24540:
                strPinYin = "ying";
                break;
            case 24541:
                strPinYin = "tian";
                break;
            case 24542:
                strPinYin = "min";
                break;
            case 24543:
                strPinYin = "min";
                break;
            case 24544:
                strPinYin = "zhong";
                break;
            case 24545:
                strPinYin = "chong";
                break;
            case 24546:
                strPinYin = "wu";
                break;
            case 24547:
                strPinYin = "ji";
                break;
            case 24548:
                strPinYin = "wu";
                break;
            case 24549:
                strPinYin = "xi";
                break;
            case 24550:
                strPinYin = "ye";
                break;
            case 24551:
                strPinYin = "you";
                break;
            case 24552:
                strPinYin = "wan";
                break;
            case 24553:
                strPinYin = "zong";
                break;
            // The first token of 'zhong song' is 'zhong', the sole result for 24544 a little
            // earlier. Splitting also gives 'song', the sole result of 24578.
            case 24554:
                strPinYin = "zhong song";
                break;
            case 24555:
                strPinYin = "kuai";
                break;
            case 24556:
                strPinYin = "yu";
                break;
            case 24557:
                strPinYin = "bian";
                break;
            case 24558:
                strPinYin = "zhi";
                break;
            case 24559:
                strPinYin = "chi";
                break;
            case 24560:
                strPinYin = "cui";
                break;
            case 24561:
                strPinYin = "chen";
                break;
            case 24562:
                strPinYin = "tai";
                break;
            case 24563:
                strPinYin = "tun";
                break;
            case 24564:
                strPinYin = "qian";
                break;
            case 24565:
                strPinYin = "nian";
                break;
            case 24566:
                strPinYin = "hun";
                break;
            case 24567:
                strPinYin = "xiong";
                break;
            // In 'niu nu:' the colon ends the literal, as in 'lou lu:' at 23105. Splitting gives
            // 'niu' and 'nu:', and 'nu:' matches the whole result of 24679 exactly.
            case 24568:
                strPinYin = "niu nu:";
                break;
            case 24569:
                strPinYin = "wang";
                break;
            case 24570:
                strPinYin = "xian";
                break;
            case 24571:
                strPinYin = "xin";
                break;
            case 24572:
                strPinYin = "kang";
                break;
            case 24573:
                strPinYin = "hu";
                break;
            case 24574:
                strPinYin = "kai";
                break;
            case 24575:
                strPinYin = "fen";
                break;
            case 24576:
                strPinYin = "huai";
                break;
            case 24577:
                strPinYin = "tai";
                break;
            case 24578:
                strPinYin = "song";
                break;
            case 24579:
                strPinYin = "wu";
                break;
            case 24580:
                strPinYin = "ou";
                break;
            case 24581:
                strPinYin = "chang";
                break;
            case 24582:
                strPinYin = "chuang";
                break;
            case 24583:
                strPinYin = "ju";
                break;
            case 24584:
                strPinYin = "yi";
                break;
            case 24585:
                strPinYin = "bao";
                break;
            case 24586:
                strPinYin = "chao";
                break;
            case 24587:
                strPinYin = "min";
                break;
            case 24588:
                strPinYin = "pi";
                break;
            case 24589:
                strPinYin = "zuo";
                break;
            // In 'zen ze', 'ze' is a prefix of 'zen'. The literal is six characters with the space
            // at index 3.
            case 24590:
                strPinYin = "zen ze";
                break;
            case 24591:
                strPinYin = "yang";
                break;
            case 24592:
                strPinYin = "kou";
                break;
            case 24593:
                strPinYin = "ban";
                break;
            case 24594:
                strPinYin = "nu";
                break;
            case 24595:
                strPinYin = "nao";
                break;
            case 24596:
                strPinYin = "zheng";
                break;
            case 24597:
                strPinYin = "pa";
                break;
            case 24598:
                strPinYin = "bu";
                break;
            case 24599:
                strPinYin = "tie";
                break;
            case 24600:
                strPinYin = "hu";
                break;
            case 24601:
                strPinYin = "hu";
                break;
            case 24602:
                strPinYin = "ju";
                break;
            case 24603:
                strPinYin = "da";
                break;
            // 'lian ling' is followed by 'si sai' for 24605. The two adjacent codes each hold two
            // readings and share no tokens.
            case 24604:
                strPinYin = "lian ling";
                break;
            // 'si sai' lists 'si' first, while 24662 returns 'sai si', the same tokens reversed,
            // and 22622 returns 'sai se'. Three literals thus hold the token 'sai' at different
            // positions.
            case 24605:
                strPinYin = "si sai";
                break;
            case 24606:
                strPinYin = "zhou";
                break;
            case 24607:
                strPinYin = "di";
                break;
            case 24608:
                strPinYin = "dai";
                break;
            case 24609:
                strPinYin = "yi";
                break;
            case 24610:
                strPinYin = "tu";
                break;
            case 24611:
                strPinYin = "you";
                break;
            case 24612:
                strPinYin = "fu";
                break;
            case 24613:
                strPinYin = "ji";
                break;
            case 24614:
                strPinYin = "peng";
                break;
            case 24615:
                strPinYin = "xing";
                break;
            case 24616:
                strPinYin = "yuan";
                break;
            case 24617:
                strPinYin = "ni";
                break;
            case 24618:
                strPinYin = "guai";
                break;
            // Both tokens of 'fu fei' start with 'f'. First-token use gives 'fu', the sole result
            // of 24612 shortly before.
            case 24619:
                strPinYin = "fu fei";
                break;
            case 24620:
                strPinYin = "xi";
                break;
            case 24621:
                strPinYin = "bi";
                break;
            case 24622:
                strPinYin = "you";
                break;
            // 'qie que' has two three-letter tokens with the same initial. Codes 24719 and 24812
            // return plain 'qie'.
            case 24623:
                strPinYin = "qie que";
                break;
            case 24624:
                strPinYin = "xuan";
                break;
            case 24625:
                strPinYin = "zong";
                break;
            case 24626:
                strPinYin = "bing";
                break;
            case 24627:
                strPinYin = "huang";
                break;
            case 24628:
                strPinYin = "xu";
                break;
            case 24629:
                strPinYin = "chu";
                break;
            case 24630:
                strPinYin = "pi";
                break;
            case 24631:
                strPinYin = "xi";
                break;
            case 24632:
                strPinYin = "xi";
                break;
            case 24633:
                strPinYin = "tan";
                break;
            case 24634:
                strPinYin = "none";
                break;
            case 24635:
                strPinYin = "zong";
                break;
            case 24636:
                strPinYin = "dui";
                break;
            // 24637 and 24638 both return 'none', and so does 24634 three codes earlier. Of the
            // five codes 24634 through 24638, three return 'none'.
            case 24637:
                strPinYin = "none";
                break;
            case 24638:
                strPinYin = "none";
                break;
            case 24639:
                strPinYin = "yi";
                break;
            case 24640:
                strPinYin = "chi";
                break;
            // 'nen ren nin' has three tokens ending in 'n'. Code 24744 returns plain 'nin', the
            // last token here, so first-token grouping and last-token grouping put this code with
            // different neighbours.
            case 24641:
                strPinYin = "nen ren nin";
                break;
            case 24642:
                strPinYin = "xun";
                break;
            case 24643:
                strPinYin = "shi";
                break;
            case 24644:
                strPinYin = "xi";
                break;
            case 24645:
                strPinYin = "lao";
                break;
            case 24646:
                strPinYin = "heng";
                break;
            case 24647:
                strPinYin = "kuang";
                break;
            // In 'mou mu', the token 'mu' is returned alone by 22675 and 22706, and splitting is
            // what links this code to them.
            case 24648:
                strPinYin = "mou mu";
                break;
            case 24649:
                strPinYin = "zhi";
                break;
            case 24650:
                strPinYin = "xie";
                break;
            case 24651:
                strPinYin = "lian";
                break;
            case 24652:
                strPinYin = "tiao";
                break;
            case 24653:
                strPinYin = "huang";
                break;
            case 24654:
                strPinYin = "die";
                break;
            case 24655:
                strPinYin = "hao";
                break;
            case 24656:
                strPinYin = "kong";
                break;
            case 24657:
                strPinYin = "gui";
                break;
            case 24658:
                strPinYin = "heng";
                break;
            case 24659:
                strPinYin = "xi";
                break;
            case 24660:
                strPinYin = "xiao";
                break;
            case 24661:
                strPinYin = "shu";
                break;
            case 24662:
                strPinYin = "sai si";
                break;
            case 24663:
                strPinYin = "hu";
                break;
            case 24664:
                strPinYin = "qiu";
                break;
            case 24665:
                strPinYin = "yang";
                break;
            case 24666:
                strPinYin = "hui";
                break;
            case 24667:
                strPinYin = "hui";
                break;
            case 24668:
                strPinYin = "chi";
                break;
            case 24669:
                strPinYin = "jia";
                break;
            case 24670:
                strPinYin = "yi";
                break;
            case 24671:
                strPinYin = "xiong";
                break;
            case 24672:
                strPinYin = "guai";
                break;
            case 24673:
                strPinYin = "lin";
                break;
            case 24674:
                strPinYin = "hui";
                break;
            case 24675:
                strPinYin = "zi";
                break;
            case 24676:
                strPinYin = "xu";
                break;
            case 24677:
                strPinYin = "chi";
                break;
            case 24678:
                strPinYin = "xiang";
                break;
            // Plain 'nu:' with a trailing colon. It equals the second token of 'niu nu:' at 24568
            // and the first token of 'nu: ru' at 22899, but not 'nu' at 22900.
            case 24679:
                strPinYin = "nu:";
                break;
            case 24680:
                strPinYin = "hen";
                break;
            case 24681:
                strPinYin = "en";
                break;
            // In 'ke que', 'que' alone is the result for 24747 and other codes. First-token use
            // gives 'ke', the result of 22529.
            case 24682:
                strPinYin = "ke que";
                break;
            // 'dong tong' reverses 'tong dong' at 23762. The preceding code, 24682, also holds two
            // readings, 'ke que', so this block has several multi-reading entries next to each
            // other.
            case 24683:
                strPinYin = "dong tong";
                break;
            case 24684:
                strPinYin = "tian";
                break;
            case 24685:
                strPinYin = "gong";
                break;
            case 24686:
                strPinYin = "quan";
                break;
            case 24687:
                strPinYin = "xi";
                break;
            case 24688:
                strPinYin = "qia";
                break;
            case 24689:
                strPinYin = "yue";
                break;
            case 24690:
                strPinYin = "peng";
                break;
            case 24691:
                strPinYin = "ken";
                break;
            case 24692:
                strPinYin = "de";
                break;
            case 24693:
                strPinYin = "hui";
                break;
            case 24694:
                strPinYin = "e wu";
                break;
            case 24695:
                strPinYin = "none";
                break;
            case 24696:
                strPinYin = "tong";
                break;
            case 24697:
                strPinYin = "yan";
                break;
            case 24698:
                strPinYin = "kai";
                break;
            case 24699:
                strPinYin = "ce";
                break;
            case 24700:
                strPinYin = "nao";
                break;
            case 24701:
                strPinYin = "yun";
                break;
            case 24702:
                strPinYin = "mang";
                break;
            case 24703:
                strPinYin = "yong";
                break;
            case 24704:
                strPinYin = "yong";
                break;
            case 24705:
                strPinYin = "juan";
                break;
            case 24706:
                strPinYin = "mang";
                break;
            case 24707:
                strPinYin = "kun";
                break;
            case 24708:
                strPinYin = "qiao";
                break;
            case 24709:
                strPinYin = "yue";
                break;
            case 24710:
                strPinYin = "yu";
                break;
            case 24711:
                strPinYin = "yu";
                break;
            case 24712:
                strPinYin = "jie";
                break;
            case 24713:
                strPinYin = "xi";
                break;
            // 'zhe qi' has tokens of three and two letters with unrelated initials; charAt(0)
            // gives 'z'.
            case 24714:
                strPinYin = "zhe qi";
                break;
            case 24715:
                strPinYin = "lin";
                break;
            case 24716:
                strPinYin = "ti";
                break;
            case 24717:
                strPinYin = "han";
                break;
            case 24718:
                strPinYin = "hao";
                break;
            case 24719:
                strPinYin = "qie";
                break;
            case 24720:
                strPinYin = "ti";
                break;
            case 24721:
                strPinYin = "bu";
                break;
            case 24722:
                strPinYin = "yi";
                break;
            case 24723:
                strPinYin = "qian";
                break;
            case 24724:
                strPinYin = "hui";
                break;
            case 24725:
                strPinYin = "xi";
                break;
            case 24726:
                strPinYin = "bei";
                break;
            case 24727:
                strPinYin = "man";
                break;
            case 24728:
                strPinYin = "yi";
                break;
            case 24729:
                strPinYin = "heng";
                break;
            case 24730:
                strPinYin = "song";
                break;
            case 24731:
                strPinYin = "quan";
                break;
            case 24732:
                strPinYin = "cheng";
                break;
            // In 'kui li' the space is at index 3, and substring(0, 3) gives 'kui', the sole
            // result of 24870 and 24871.
            case 24733:
                strPinYin = "kui li";
                break;
            case 24734:
                strPinYin = "wu";
                break;
            case 24735:
                strPinYin = "wu";
                break;
            case 24736:
                strPinYin = "you";
                break;
            case 24737:
                strPinYin = "li";
                break;
            case 24738:
                strPinYin = "liang";
                break;
            case 24739:
                strPinYin = "huan";
                break;
            case 24740:
                strPinYin = "cong";
                break;
            case 24741:
                strPinYin = "yi";
                break;
            case 24742:
                strPinYin = "yue";
                break;
            case 24743:
                strPinYin = "li";
                break;
            case 24744:
                strPinYin = "nin";
                break;
            case 24745:
                strPinYin = "nao";
                break;
            case 24746:
                strPinYin = "e wu";
                break;
            case 24747:
                strPinYin = "que";
                break;
            case 24748:
                strPinYin = "xuan";
                break;
            case 24749:
                strPinYin = "qian";
                break;
            case 24750:
                strPinYin = "wu";
                break;
            case 24751:
                strPinYin = "min";
                break;
            case 24752:
                strPinYin = "cong";
                break;
            case 24753:
                strPinYin = "fei";
                break;
            case 24754:
                strPinYin = "bei";
                break;
            case 24755:
                strPinYin = "de";
                break;
            case 24756:
                strPinYin = "cui";
                break;
            case 24757:
                strPinYin = "chang";
                break;
            case 24758:
                strPinYin = "men";
                break;
            case 24759:
                strPinYin = "li";
                break;
            case 24760:
                strPinYin = "ji";
                break;
            case 24761:
                strPinYin = "guan";
                break;
            case 24762:
                strPinYin = "guan";
                break;
            case 24763:
                strPinYin = "xing";
                break;
            case 24764:
                strPinYin = "dao";
                break;
            case 24765:
                strPinYin = "qi";
                break;
            case 24766:
                strPinYin = "kong";
                break;
            case 24767:
                strPinYin = "tian";
                break;
            case 24768:
                strPinYin = "lun";
                break;
            case 24769:
                strPinYin = "xi";
                break;
            case 24770:
                strPinYin = "kan";
                break;
            case 24771:
                strPinYin = "kun";
                break;
            case 24772:
                strPinYin = "ni";
                break;
            case 24773:
                strPinYin = "qing";
                break;
            case 24774:
                strPinYin = "chou";
                break;
            case 24775:
                strPinYin = "dun";
                break;
            case 24776:
                strPinYin = "guo";
                break;
            case 24777:
                strPinYin = "chan";
                break;
            case 24778:
                strPinYin = "jing";
                break;
            case 24779:
                strPinYin = "wan";
                break;
            case 24780:
                strPinYin = "yuan";
                break;
            case 24781:
                strPinYin = "jin";
                break;
            case 24782:
                strPinYin = "ji";
                break;
            case 24783:
                strPinYin = "lin";
                break;
            case 24784:
                strPinYin = "yu";
                break;
            case 24785:
                strPinYin = "huo";
                break;
            case 24786:
                strPinYin = "he";
                break;
            case 24787:
                strPinYin = "quan";
                break;
            case 24788:
                strPinYin = "yan";
                break;
            case 24789:
                strPinYin = "ti";
                break;
            case 24790:
                strPinYin = "ti";
                break;
            case 24791:
                strPinYin = "nie";
                break;
            case 24792:
                strPinYin = "wang";
                break;
            case 24793:
                strPinYin = "chuo";
                break;
            case 24794:
                strPinYin = "hu";
                break;
            case 24795:
                strPinYin = "hun";
                break;
            case 24796:
                strPinYin = "xi";
                break;
            case 24797:
                strPinYin = "chang";
                break;
            case 24798:
                strPinYin = "xin";
                break;
            case 24799:
                strPinYin = "wei";
                break;
            case 24800:
                strPinYin = "hui";
                break;
            case 24801:
                strPinYin = "e wu";
                break;
            case 24802:
                strPinYin = "rui";
                break;
            case 24803:
                strPinYin = "zong";
                break;
            case 24804:
                strPinYin = "jian";
                break;
            case 24805:
                strPinYin = "yong";
                break;
            case 24806:
                strPinYin = "dian";
                break;
            case 24807:
                strPinYin = "ju";
                break;
            case 24808:
                strPinYin = "can";
                break;
            case 24809:
                strPinYin = "cheng";
                break;
            case 24810:
                strPinYin = "de";
                break;
            case 24811:
                strPinYin = "bei";
                break;
            case 24812:
                strPinYin = "qie";
                break;
            case 24813:
                strPinYin = "can";
                break;
            case 24814:
                strPinYin = "dan";
                break;
            case 24815:
                strPinYin = "guan";
                break;
            case 24816:
                strPinYin = "duo";
                break;
            case 24817:
                strPinYin = "nao";
                break;
            case 24818:
                strPinYin = "yun";
                break;
            case 24819:
                strPinYin = "xiang";
                break;
            case 24820:
                strPinYin = "zhui";
                break;
            case 24821:
                strPinYin = "die";
                break;
            case 24822:
                strPinYin = "huang";
                break;
            case 24823:
                strPinYin = "chun";
                break;
            case 24824:
                strPinYin = "qiong";
                break;
            case 24825:
                strPinYin = "re";
                break;
            case 24826:
                strPinYin = "xing";
                break;
            case 24827:
                strPinYin = "ce";
                break;
            case 24828:
                strPinYin = "bian";
                break;
            case 24829:
                strPinYin = "hun";
                break;
            case 24830:
                strPinYin = "zong";
                break;
            case 24831:
                strPinYin = "ti";
                break;
            case 24832:
                strPinYin = "qiao";
                break;
            case 24833:
                strPinYin = "chou";
                break;
            case 24834:
                strPinYin = "bei";
                break;
            case 24835:
                strPinYin = "xuan";
                break;
            case 24836:
                strPinYin = "wei";
                break;
            case 24837:
                strPinYin = "ge";
                break;
            case 24838:
                strPinYin = "qian";
                break;
            case 24839:
                strPinYin = "wei";
                break;
            case 24840:
                strPinYin = "yu";
                break;
            case 24841:
                strPinYin = "yu";
                break;
            case 24842:
                strPinYin = "bi";
                break;
            case 24843:
                strPinYin = "xuan";
                break;
            case 24844:
                strPinYin = "huan";
                break;
            case 24845:
                strPinYin = "min";
                break;
            case 24846:
                strPinYin = "bi";
                break;
            case 24847:
                strPinYin = "yi";
                break;
            case 24848:
                strPinYin = "mian";
                break;
            case 24849:
                strPinYin = "yong";
                break;
            // The first token of 'kai qi' is 'kai', the sole result for 24887 and 24894 further
            // on. The second token, 'qi', is the sole result for 24877.
            case 24850:
                strPinYin = "kai qi";
                break;
            case 24851:
                strPinYin = "dang";
                break;
            case 24852:
                strPinYin = "yin";
                break;
            case 24853:
                strPinYin = "e";
                break;
            case 24854:
                strPinYin = "chen";
                break;
            case 24855:
                strPinYin = "mou";
                break;
            case 24856:
                strPinYin = "qia";
                break;
            case 24857:
                strPinYin = "ke";
                break;
            case 24858:
                strPinYin = "yu";
                break;
            case 24859:
                strPinYin = "ai";
                break;
            case 24860:
                strPinYin = "qie";
                break;
            case 24861:
                strPinYin = "yan";
                break;
            case 24862:
                strPinYin = "nuo";
                break;
            case 24863:
                strPinYin = "gan";
                break;
            case 24864:
                strPinYin = "yun";
                break;
            case 24865:
                strPinYin = "zong";
                break;
            case 24866:
                strPinYin = "sai";
                break;
            case 24867:
                strPinYin = "leng";
                break;
            case 24868:
                strPinYin = "fen";
                break;
            case 24869:
                strPinYin = "none";
                break;
            case 24870:
                strPinYin = "kui";
                break;
            case 24871:
                strPinYin = "kui";
                break;
            case 24872:
                strPinYin = "que";
                break;
            case 24873:
                strPinYin = "gong";
                break;
            case 24874:
                strPinYin = "yun";
                break;
            case 24875:
                strPinYin = "su";
                break;
            case 24876:
                strPinYin = "su";
                break;
            case 24877:
                strPinYin = "qi";
                break;
            case 24878:
                strPinYin = "yao";
                break;
            case 24879:
                strPinYin = "song";
                break;
            case 24880:
                strPinYin = "huang";
                break;
            case 24881:
                strPinYin = "none";
                break;
            case 24882:
                strPinYin = "gu";
                break;
            case 24883:
                strPinYin = "ju";
                break;
            case 24884:
                strPinYin = "chuang";
                break;
            case 24885:
                strPinYin = "ta";
                break;
            case 24886:
                strPinYin = "xie";
                break;
            case 24887:
                strPinYin = "kai";
                break;
            case 24888:
                strPinYin = "zheng";
                break;
            case 24889:
                strPinYin = "yong";
                break;
            case 24890:
                strPinYin = "cao";
                break;
            case 24891:
                strPinYin = "sun";
                break;
            case 24892:
                strPinYin = "shen";
                break;
            case 24893:
                strPinYin = "bo";
                break;
            case 24894:
                strPinYin = "kai";
                break;
            case 24895:
                strPinYin = "yuan";
                break;
            case 24896:
                strPinYin = "xie";
                break;
            case 24897:
                strPinYin = "hun";
                break;
            case 24898:
                strPinYin = "yong";
                break;
            case 24899:
                strPinYin = "yang";
                break;
            case 24900:
                strPinYin = "li";
                break;
            case 24901:
                strPinYin = "sao";
                break;
            case 24902:
                strPinYin = "tao";
                break;
            case 24903:
                strPinYin = "yin";
                break;
            case 24904:
                strPinYin = "ci";
                break;
            case 24905:
                strPinYin = "xu";
                break;
            // 'qi' is a shared prefix of both tokens in 'qian qie' and is itself the result of
            // 24956 and 24957 near the end. Only whole-token equality distinguishes 'qi', 'qian'
            // and 'qie'.
            case 24906:
                strPinYin = "qian qie";
                break;
            case 24907:
                strPinYin = "tai";
                break;
            case 24908:
                strPinYin = "huang";
                break;
            case 24909:
                strPinYin = "yun";
                break;
            case 24910:
                strPinYin = "shen";
                break;
            case 24911:
                strPinYin = "ming";
                break;
            // Last 'none' entry. Every code from 24913 to 24960 has a reading, so a loop over that
            // final block never meets 'none'.
            case 24912:
                strPinYin = "none";
                break;
            case 24913:
                strPinYin = "she";
                break;
            case 24914:
                strPinYin = "cong";
                break;
            case 24915:
                strPinYin = "piao";
                break;
            case 24916:
                strPinYin = "mo";
                break;
            case 24917:
                strPinYin = "mu";
                break;
            case 24918:
                strPinYin = "guo";
                break;
            case 24919:
                strPinYin = "chi";
                break;
            // 24920, 24921 and 24922 return 'can', three consecutive codes with identical results.
            // The same token is second in 'chan can' at 23409.
            case 24920:
                strPinYin = "can";
                break;
            case 24921:
                strPinYin = "can";
                break;
            case 24922:
                strPinYin = "can";
                break;
            case 24923:
                strPinYin = "cui";
                break;
            case 24924:
                strPinYin = "min";
                break;
            // 'ni te' has two two-letter tokens, so the literal is five characters with the space
            // at index 2.
            case 24925:
                strPinYin = "ni te";
                break;
            case 24926:
                strPinYin = "zhang";
                break;
            case 24927:
                strPinYin = "tong";
                break;
            case 24928:
                strPinYin = "ao";
                break;
            case 24929:
                strPinYin = "shuang";
                break;
            case 24930:
                strPinYin = "man";
                break;
            case 24931:
                strPinYin = "guan";
                break;
            case 24932:
                strPinYin = "que";
                break;
            case 24933:
                strPinYin = "zao";
                break;
            case 24934:
                strPinYin = "jiu";
                break;
            case 24935:
                strPinYin = "hui";
                break;
            case 24936:
                strPinYin = "kai";
                break;
            case 24937:
                strPinYin = "lian";
                break;
            case 24938:
                strPinYin = "ou";
                break;
            case 24939:
                strPinYin = "song";
                break;
            case 24940:
                strPinYin = "jin";
                break;
            case 24941:
                strPinYin = "yin";
                break;
            case 24942:
                strPinYin = "lu:";
                break;
            case 24943:
                strPinYin = "shang";
                break;
            case 24944:
                strPinYin = "wei";
                break;
            case 24945:
                strPinYin = "tuan";
                break;
            case 24946:
                strPinYin = "man";
                break;
            case 24947:
                strPinYin = "qian";
                break;
            case 24948:
                strPinYin = "zhe";
                break;
            case 24949:
                strPinYin = "yong";
                break;
            case 24950:
                strPinYin = "qing";
                break;
            case 24951:
                strPinYin = "kang";
                break;
            case 24952:
                strPinYin = "di";
                break;
            case 24953:
                strPinYin = "zhi";
                break;
            case 24954:
                strPinYin = "lu:";
                break;
            case 24955:
                strPinYin = "juan";
                break;
            case 24956:
                strPinYin = "qi";
                break;
            case 24957:
                strPinYin = "qi";
                break;
            case 24958:
                strPinYin = "yu";
                break;
            case 24959:
                strPinYin = "ping";
                break;
            // Highest code handled, position 2496. 24961 and above match no label and reach
            // default, so they return null rather than any reading.
            case 24960:
                strPinYin = "liao";
                break;
            // Any nCode without a case label returns null here at once, skipping the shared return
            // below; that covers every int below 22464 and above 24960. A caller must check for
            // null before splitting the result or calling methods on it, or it will throw
            // NullPointerException.
            default:
                return null;
        }
        // Only matching cases reach this point, each after assigning a non-null literal. A result
        // from here is therefore several readings separated by single spaces, a single reading, or
        // 'none', never null.
        return strPinYin;
    }
}
