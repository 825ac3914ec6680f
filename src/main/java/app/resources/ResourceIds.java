/*
 * Holds integer constants and integer arrays as public static final fields of one final class with
 * no methods, so other code only ever reads these fields. The int fields are compile-time
 * constants, so javac copies their values into each class that reads them, and a changed value
 * reaches a reader only when that reader is recompiled. The arrays are not constants: each is
 * built once when the class initializes, and every reader gets that same instance. Many int
 * constants share a value, and several arrays repeat entries found in others, so a field name
 * cannot be recovered from its value.
 */
package app.resources;

/**
 * Being final, the class cannot be extended, and since every field is static, nothing here depends
 * on an instance.
 */
public final class ResourceIds {
    /**
     * indexA, indexA0, indexF1, indexX, indexX0, indexE0Alt, indexE1Alt, indexH2, indexI and
     * indexQ all hold 1, so javac rejects any two of them as case labels in one switch.
     */
    public static final int indexA = 0x00000001;
    public static final int indexA0 = 0x00000001;
    /**
     * 0x17 is 23, the same value as indexA2, so the two names are interchangeable anywhere an int
     * is read.
     */
    public static final int indexA1 = 0x00000017;
    /**
     * Holds 2, which indexB0, indexG1, indexY, indexY0, indexF0Alt, indexF1Alt, indexI2 and indexJ
     * share.
     */
    public static final int indexB = 0x00000002;
    public static final int indexB0 = 0x00000002;
    /**
     * 0x18 is 24, equal to indexB2.
     */
    public static final int indexB1 = 0x00000018;
    public static final int indexC = 0x00000003;
    public static final int indexC0 = 0x00000003;
    /**
     * The names made of one letter plus 0 count up from indexA0 at 1, so indexD0 is 4, indexE0 is
     * 5 and so on to indexK0.
     */
    public static final int indexD0 = 0x00000004;
    public static final int indexE0 = 0x00000005;
    /**
     * The run of names ending in 1 starts here at 0: indexF1 is 1, indexG1 is 2 and so on up to
     * indexN1 at 9.
     */
    public static final int indexE1 = 0x00000000;
    public static final int indexF0 = 0x00000006;
    public static final int indexF1 = 0x00000001;
    public static final int indexG0 = 0x00000007;
    public static final int indexG1 = 0x00000002;
    public static final int indexH0 = 0x00000008;
    public static final int indexH1 = 0x00000003;
    public static final int indexI0 = 0x00000009;
    public static final int indexI1 = 0x00000004;
    /**
     * 0x0a is 10.
     */
    public static final int indexJ0 = 0x0000000a;
    public static final int indexJ1 = 0x00000005;
    /**
     * 0x0b is 11, the value also held by indexO1, indexO0 and indexO1Alt.
     */
    public static final int indexK0 = 0x0000000b;
    public static final int indexK1 = 0x00000006;
    public static final int indexL1 = 0x00000007;
    public static final int indexM1 = 0x00000008;
    public static final int indexN1 = 0x00000009;
    /**
     * indexO1 is 11, while indexN1 is 9 and indexN1Alt is 10, so the plain and Alt runs of names
     * ending in 1 differ from N onward.
     */
    public static final int indexO1 = 0x0000000b;
    public static final int indexP1 = 0x0000000c;
    /**
     * indexQ0 is one of 13 constants holding 0, along with indexE1, indexR, indexS0, indexW,
     * indexW0, indexD0Alt, indexD1, indexG2, indexH, indexP, indexZ and indexZ0.
     */
    public static final int indexQ0 = 0x00000000;
    public static final int indexQ1 = 0x0000000d;
    public static final int indexR = 0x00000000;
    /**
     * 0x0e is 14; the run then climbs one step per letter, through 0x10 (16) for indexT1, up to
     * indexV1 at 0x12 (18).
     */
    public static final int indexR1 = 0x0000000e;
    public static final int indexS0 = 0x00000000;
    public static final int indexS1 = 0x0000000f;
    public static final int indexT1 = 0x00000010;
    public static final int indexU1 = 0x00000011;
    public static final int indexV1 = 0x00000012;
    /**
     * indexW, indexX and indexY, each paired with a 0-suffixed twin, count 0, 1 and 2, while their
     * 1-suffixed names continue the upper run at 19, 20 and 21.
     */
    public static final int indexW = 0x00000000;
    public static final int indexW0 = 0x00000000;
    public static final int indexW1 = 0x00000013;
    public static final int indexX = 0x00000001;
    public static final int indexX0 = 0x00000001;
    public static final int indexX1 = 0x00000014;
    public static final int indexY = 0x00000002;
    public static final int indexY0 = 0x00000002;
    public static final int indexY1 = 0x00000015;
    /**
     * 0x16 is 22, the same as indexZ1Alt.
     */
    public static final int indexZ1 = 0x00000016;
    /**
     * The names ending in 2 continue above indexB1: 23 and 24 here, then indexC2 at 25, indexD2 at
     * 0x1a (26) and indexE2 at 0x1b (27).
     */
    public static final int indexA2 = 0x00000017;
    public static final int indexB2 = 0x00000018;
    public static final int indexC2 = 0x00000019;
    /**
     * From D to S, each letter has a 0 name and a 1 name with equal values, indexD0Alt and indexD1
     * at 0 up to indexS0Alt and indexS1Alt at 15, with the value rising by one per letter.
     */
    public static final int indexD0Alt = 0x00000000;
    public static final int indexD1 = 0x00000000;
    public static final int indexD2 = 0x0000001a;
    public static final int indexE0Alt = 0x00000001;
    public static final int indexE1Alt = 0x00000001;
    public static final int indexE2 = 0x0000001b;
    public static final int indexF0Alt = 0x00000002;
    public static final int indexF1Alt = 0x00000002;
    public static final int indexG0Alt = 0x00000003;
    public static final int indexG1Alt = 0x00000003;
    /**
     * indexG2, indexH2 and indexI2 restart at 0, 1 and 2, unlike the names ending in 2 above,
     * which sit at 23 to 27.
     */
    public static final int indexG2 = 0x00000000;
    /**
     * The plain one-letter names from indexH to indexM count 0 to 5, sharing those values with
     * several other runs.
     */
    public static final int indexH = 0x00000000;
    public static final int indexH0Alt = 0x00000004;
    public static final int indexH1Alt = 0x00000004;
    public static final int indexH2 = 0x00000001;
    public static final int indexI = 0x00000001;
    public static final int indexI0Alt = 0x00000005;
    public static final int indexI1Alt = 0x00000005;
    public static final int indexI2 = 0x00000002;
    public static final int indexJ = 0x00000002;
    public static final int indexJ0Alt = 0x00000006;
    public static final int indexJ1Alt = 0x00000006;
    public static final int indexK = 0x00000003;
    public static final int indexK0Alt = 0x00000007;
    public static final int indexK1Alt = 0x00000007;
    public static final int indexL = 0x00000004;
    public static final int indexL0 = 0x00000008;
    public static final int indexL1Alt = 0x00000008;
    public static final int indexM = 0x00000005;
    public static final int indexM0 = 0x00000009;
    public static final int indexM1Alt = 0x00000009;
    public static final int indexN0 = 0x0000000a;
    public static final int indexN1Alt = 0x0000000a;
    public static final int indexO0 = 0x0000000b;
    public static final int indexO1Alt = 0x0000000b;
    /**
     * indexP is 0 and indexQ is 1.
     */
    public static final int indexP = 0x00000000;
    public static final int indexP0 = 0x0000000c;
    public static final int indexP1Alt = 0x0000000c;
    public static final int indexQ = 0x00000001;
    public static final int indexQ0Alt = 0x0000000d;
    public static final int indexQ1Alt = 0x0000000d;
    public static final int indexR0 = 0x0000000e;
    public static final int indexR1Alt = 0x0000000e;
    public static final int indexS0Alt = 0x0000000f;
    public static final int indexS1Alt = 0x0000000f;
    /**
     * indexT1Alt through indexZ1Alt hold 16 to 22, the same values as indexT1 through indexZ1.
     */
    public static final int indexT1Alt = 0x00000010;
    public static final int indexU1Alt = 0x00000011;
    public static final int indexV1Alt = 0x00000012;
    public static final int indexW1Alt = 0x00000013;
    public static final int indexX1Alt = 0x00000014;
    public static final int indexY1Alt = 0x00000015;
    /**
     * indexZ and indexZ0 both hold 0.
     */
    public static final int indexZ = 0x00000000;
    public static final int indexZ0 = 0x00000000;
    public static final int indexZ1Alt = 0x00000016;

    /**
     * Holds 29 entries, so valid positions run 0 to 28 and attrIdsA[29] throws
     * ArrayIndexOutOfBoundsException. Its six values 0x7f0400c6 to 0x7f0400cb also appear in
     * attrIdsJ2.
     */
    public static final int[] attrIdsA = {
        0x7f04003d, 0x7f04003e, 0x7f04003f, 0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 0x7f0400c9, 0x7f0400ca,
        0x7f0400cb, 0x7f0400fe, 0x7f04010b, 0x7f04010c, 0x7f040124, 0x7f040165, 0x7f04016a, 0x7f04016f,
        0x7f040170, 0x7f040172, 0x7f040184, 0x7f04018e, 0x7f0401f4, 0x7f040252, 0x7f040277, 0x7f04027b,
        0x7f04027c, 0x7f0402c7, 0x7f0402ca, 0x7f040322, 0x7f04032c
    };

    /**
     * A single entry, so only position 0 is valid; the same value starts attrIdsUpperM and
     * attrIdsA0.
     */
    public static final int[] attrIdsB = {
        0x010100b3
    };

    /**
     * Its one value is also the first entry of attrIdsUpperE.
     */
    public static final int[] attrIdsC = {
        0x0101013f
    };

    /**
     * Of its 6 entries, all but 0x7f0400aa also occur in attrIdsA.
     */
    public static final int[] attrIdsD = {
        0x7f04003d, 0x7f04003e, 0x7f0400aa, 0x7f040165, 0x7f0402ca, 0x7f04032c
    };

    public static final int[] attrIdsE = {
        0x7f04012a, 0x7f040185
    };

    /**
     * Holds 8 entries: one starting with 0x0101 and then seven starting with 0x7f04.
     */
    public static final int[] attrIdsF = {
        0x010100f2, 0x7f040066, 0x7f040067, 0x7f0401e9, 0x7f0401ea, 0x7f04024f, 0x7f0402a8, 0x7f0402a9
    };

    /**
     * Holds 6 entries; 0x010100d4 also starts attrIdsY0 and attrIdsL2.
     */
    public static final int[] attrIdsG = {
        0x010100d4, 0x0101048f, 0x01010540, 0x7f040124, 0x7f04012b, 0x7f0401e1
    };

    /**
     * Four consecutive values, 0x7f0402bd to 0x7f0402c0.
     */
    public static final int[] attrIdsN = {
        0x7f0402bd, 0x7f0402be, 0x7f0402bf, 0x7f0402c0
    };

    public static final int[] attrIdsO = {
        0x7f0401de, 0x7f0401df
    };

    public static final int[] attrIdsR = {
        0x01010119, 0x7f0402b9, 0x7f040320, 0x7f040321
    };

    /**
     * Holds 4 entries; 0x01010142 also appears in attrIdsA1.
     */
    public static final int[] attrIdsS = {
        0x01010142, 0x7f04031d, 0x7f04031e, 0x7f04031f
    };

    /**
     * All 7 entries start with 0x0101; the first, 0x01010034, also starts attrIdsU, attrIdsUpperF
     * and attrIdsF2.
     */
    public static final int[] attrIdsT = {
        0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393
    };

    /**
     * Holds 22 entries, and its last four also end attrIdsUpperC1.
     */
    public static final int[] attrIdsU = {
        0x01010034, 0x7f040037, 0x7f040038, 0x7f040039, 0x7f04003a, 0x7f04003b, 0x7f040114, 0x7f040115,
        0x7f040116, 0x7f040117, 0x7f040119, 0x7f04011a, 0x7f04011b, 0x7f04011c, 0x7f040125, 0x7f04013e,
        0x7f040154, 0x7f04015d, 0x7f040198, 0x7f0401e3, 0x7f0402ee, 0x7f04030e
    };

    /**
     * With 127 entries (15 full rows of 8 plus 7), this is the largest array here, with valid
     * positions 0 to 126.
     */
    public static final int[] attrIdsV = {
        0x01010057, 0x010100ae, 0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005, 0x7f040006, 0x7f040007,
        0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f040010,
        0x7f040011, 0x7f040012, 0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016, 0x7f040017, 0x7f040018,
        0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020,
        0x7f040021, 0x7f040022, 0x7f040025, 0x7f040026, 0x7f040027, 0x7f040028, 0x7f040029, 0x7f040036,
        0x7f040050, 0x7f04005f, 0x7f040060, 0x7f040061, 0x7f040062, 0x7f040063, 0x7f040069, 0x7f04006a,
        0x7f040082, 0x7f040087, 0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3, 0x7f0400b4, 0x7f0400b5,
        0x7f0400b6, 0x7f0400b7, 0x7f0400b8, 0x7f0400bb, 0x7f0400d3, 0x7f040108, 0x7f040109, 0x7f04010a,
        0x7f04010d, 0x7f04010f, 0x7f04011e, 0x7f04011f, 0x7f040121, 0x7f040122, 0x7f040123, 0x7f04016f,
        0x7f04017f, 0x7f0401e5, 0x7f0401e6, 0x7f0401e7, 0x7f0401e8, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed,
        0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f040264, 0x7f040265,
        0x7f040266, 0x7f040276, 0x7f040278, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f04029d,
        0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402b1, 0x7f0402b2, 0x7f0402ce, 0x7f0402f9, 0x7f0402fa,
        0x7f0402fb, 0x7f0402fc, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040309, 0x7f04030a,
        0x7f04032e, 0x7f04032f, 0x7f040330, 0x7f040331, 0x7f040344, 0x7f040352, 0x7f040353, 0x7f040354,
        0x7f040355, 0x7f040356, 0x7f040357, 0x7f040358, 0x7f040359, 0x7f04035a, 0x7f04035b
    };

    /**
     * Holds 6 entries; 0x7f040040 is also in attrIdsUpperP, attrIdsC0 and attrIdsL2.
     */
    public static final int[] attrIdsW = {
        0x7f040040, 0x7f040133, 0x7f040134, 0x7f040135, 0x7f040136, 0x7f04016b
    };

    /**
     * Holds 10 entries; five of them (0x7f040124, 0x7f040188, 0x7f04018d, 0x7f040193, 0x7f04022f)
     * also appear in attrIdsY0.
     */
    public static final int[] attrIdsX = {
        0x7f040124, 0x7f040188, 0x7f04018a, 0x7f04018c, 0x7f04018d, 0x7f040191, 0x7f040192, 0x7f040193,
        0x7f040197, 0x7f04022f
    };

    public static final int[] attrIdsY = {
        0x7f040047, 0x7f040048, 0x7f04004a, 0x7f04004b
    };

    public static final int[] attrIdsUpperD = {
        0x7f04002a
    };

    /**
     * Holds 13 entries, the first of which is the single value of attrIdsC.
     */
    public static final int[] attrIdsUpperE = {
        0x0101013f, 0x01010140, 0x7f04006d, 0x7f04006e, 0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040072,
        0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0
    };

    /**
     * Holds 34 entries: four rows of 8 plus 2.
     */
    public static final int[] attrIdsUpperF = {
        0x01010034, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f040084, 0x7f040085, 0x7f040086,
        0x7f040088, 0x7f040089, 0x7f04008a, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090,
        0x7f040091, 0x7f040096, 0x7f040097, 0x7f040098, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6,
        0x7f0400a7, 0x7f0400a8, 0x7f0400a9, 0x7f040169, 0x7f040173, 0x7f040177, 0x7f040291, 0x7f0402a5,
        0x7f04030b, 0x7f040313
    };

    public static final int[] attrIdsUpperG = {
        0x7f040083, 0x7f040092, 0x7f040093, 0x7f040094, 0x7f0402aa, 0x7f0402ab
    };

    /**
     * Holds 16 entries.
     */
    public static final int[] attrIdsUpperH = {
        0x7f0400ad, 0x7f0400ae, 0x7f0400d1, 0x7f04012c, 0x7f04012d, 0x7f04012e, 0x7f04012f, 0x7f040130,
        0x7f040131, 0x7f040132, 0x7f040298, 0x7f04029a, 0x7f0402c2, 0x7f040322, 0x7f040323, 0x7f04032d
    };

    public static final int[] attrIdsUpperI = {
        0x7f0401a0, 0x7f0401a1
    };

    public static final int[] attrIdsUpperJ = {
        0x010101a5, 0x0101031f, 0x01010647, 0x7f04002b, 0x7f040196
    };

    public static final int[] attrIdsUpperK = {
        0x01010107, 0x7f040064, 0x7f04006b, 0x7f04006c
    };

    public static final int[] attrIdsUpperL = {
        0x7f040195, 0x7f0402c1
    };

    public static final int[] attrIdsUpperM = {
        0x010100b3, 0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401d0, 0x7f0401da, 0x7f0401db
    };

    /**
     * Same contents as the first two entries of attrIdsU0, but each array initializer builds its
     * own object, so comparing with == is false; Arrays.equals compares contents.
     */
    public static final int[] attrIdsUpperN = {
        0x7f040053, 0x7f040054
    };

    public static final int[] attrIdsUpperO = {
        0x7f040032, 0x7f040033, 0x7f040042, 0x7f0400af, 0x7f040118, 0x7f040161, 0x7f0402b0, 0x7f040319
    };

    public static final int[] attrIdsUpperP = {
        0x7f040040, 0x7f040041, 0x7f04004f, 0x7f040124, 0x7f040137, 0x7f040138, 0x7f040169, 0x7f040171,
        0x7f04020e, 0x7f04027a, 0x7f040291, 0x7f0402a5, 0x7f040343
    };

    public static final int[] attrIdsUpperQ = {
        0x7f040046
    };

    public static final int[] attrIdsUpperS = {
        0x7f04018f, 0x7f0401e4
    };

    /**
     * Seven consecutive values, 0x7f040155 to 0x7f04015b.
     */
    public static final int[] attrIdsUpperT = {
        0x7f040155, 0x7f040156, 0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b
    };

    public static final int[] attrIdsUpperU = {
        0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040153, 0x7f04015c, 0x7f04015d,
        0x7f04015e, 0x7f040341
    };

    public static final int[] attrIdsUpperV = {
        0x01010109, 0x01010200, 0x7f04015f
    };

    /**
     * Holds 9 entries.
     */
    public static final int[] attrIdsUpperZ = {
        0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f04010c, 0x7f04010e, 0x7f04022e,
        0x7f0402a4
    };

    public static final int[] attrIdsA0 = {
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
    };

    public static final int[] attrIdsB0 = {
        0x010102ac, 0x010102ad
    };

    /**
     * Holds 16 entries; its last two equal the whole of attrIdsT0, which is a separate array
     * object.
     */
    public static final int[] attrIdsC0 = {
        0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f040040, 0x7f040041, 0x7f0400d5, 0x7f040172,
        0x7f040174, 0x7f040175, 0x7f040176, 0x7f040178, 0x7f040179, 0x7f040291, 0x7f0402c3, 0x7f0402c4
    };

    public static final int[] attrIdsT0 = {
        0x7f0402c3, 0x7f0402c4
    };

    /**
     * Holds 32 entries: four full rows of 8.
     */
    public static final int[] attrIdsU0 = {
        0x7f040053, 0x7f040054, 0x7f04008b, 0x7f040095, 0x7f040099, 0x7f0400b0, 0x7f0400b1, 0x7f0400b7,
        0x7f0400b8, 0x7f0400ba, 0x7f040123, 0x7f04013f, 0x7f040208, 0x7f040209, 0x7f040253, 0x7f040299,
        0x7f0402ad, 0x7f0402e6, 0x7f0402ef, 0x7f0402f0, 0x7f0402f1, 0x7f0402f2, 0x7f0402f3, 0x7f0402f4,
        0x7f0402f5, 0x7f0402f6, 0x7f0402f7, 0x7f0402f8, 0x7f0402fd, 0x7f040302, 0x7f040303, 0x7f04030d
    };

    /**
     * Five of its 6 entries also appear in attrIdsW0; only 0x010101e0 is absent there.
     */
    public static final int[] attrIdsV0 = {
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0
    };

    /**
     * Holds 23 entries; it also shares 0x7f040178 and 0x7f040179 with attrIdsC0.
     */
    public static final int[] attrIdsW0 = {
        0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1,
        0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f04000f, 0x7f040023, 0x7f040024,
        0x7f04002c, 0x7f0400c5, 0x7f040178, 0x7f040179, 0x7f040256, 0x7f0402a3, 0x7f040332
    };

    public static final int[] attrIdsX0 = {
        0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f040279,
        0x7f0402c5
    };

    /**
     * Holds 12 entries.
     */
    public static final int[] attrIdsY0 = {
        0x010100d4, 0x010100dd, 0x0101011f, 0x7f040124, 0x7f040164, 0x7f040188, 0x7f040189, 0x7f04018b,
        0x7f04018d, 0x7f040190, 0x7f040193, 0x7f04022f
    };

    /**
     * 0x01010176 also appears in attrIdsZ0.
     */
    public static final int[] attrIdsL0 = {
        0x01010176, 0x010102c9, 0x7f04025e
    };

    public static final int[] attrIdsM0 = {
        0x7f0402bc
    };

    public static final int[] attrIdsN0 = {
        0x7f040260, 0x7f040263
    };

    public static final int[] attrIdsO0 = {
        0x010100c4, 0x010100eb, 0x010100f1, 0x7f040139, 0x7f04013a, 0x7f04013b, 0x7f04013c, 0x7f04013d,
        0x7f04019c, 0x7f040290, 0x7f0402af, 0x7f0402ba
    };

    public static final int[] attrIdsP0 = {
        0x7f040186
    };

    public static final int[] attrIdsR0 = {
        0x7f040049
    };

    /**
     * Holds 17 entries: two rows of 8 plus 1.
     */
    public static final int[] attrIdsT0Alt = {
        0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f0400a3, 0x7f0400bc, 0x7f040103, 0x7f040162,
        0x7f04017a, 0x7f040199, 0x7f040280, 0x7f040281, 0x7f04029b, 0x7f04029c, 0x7f0402c6, 0x7f0402cb,
        0x7f04034a
    };

    public static final int[] attrIdsU0Alt = {
        0x7f0402ad, 0x7f0402ae
    };

    public static final int[] attrIdsV0Alt = {
        0x0101011f, 0x7f040124, 0x7f04020b
    };

    /**
     * Its last value, 0x7f040277, also appears in attrIdsA and attrIdsJ2.
     */
    public static final int[] attrIdsZ0 = {
        0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f040277
    };

    /**
     * Holds 14 entries.
     */
    public static final int[] attrIdsA1 = {
        0x01010124, 0x01010125, 0x01010142, 0x7f0402a7, 0x7f0402b3, 0x7f0402cc, 0x7f0402cd, 0x7f0402cf,
        0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f040336, 0x7f040337, 0x7f040338
    };

    public static final int[] attrIdsB1 = {
        0x01010002, 0x010100f2, 0x0101014f
    };

    /**
     * Holds 25 entries: the 22 consecutive values 0x7f0402d0 to 0x7f0402e5, then 0x7f0402e7 to
     * 0x7f0402e9.
     */
    public static final int[] attrIdsC1 = {
        0x7f0402d0, 0x7f0402d1, 0x7f0402d2, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7,
        0x7f0402d8, 0x7f0402d9, 0x7f0402da, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de, 0x7f0402df,
        0x7f0402e0, 0x7f0402e1, 0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5, 0x7f0402e7, 0x7f0402e8,
        0x7f0402e9
    };

    public static final int[] attrIdsUpperC1 = {
        0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
        0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040154, 0x7f04015d, 0x7f0402ee, 0x7f04030e
    };

    /**
     * Holds 28 entries: three rows of 8 plus 4.
     */
    public static final int[] attrIdsUpperD1 = {
        0x0101009a, 0x01010150, 0x7f040055, 0x7f040056, 0x7f040057, 0x7f040058, 0x7f040059, 0x7f04005a,
        0x7f04005b, 0x7f04005c, 0x7f04005d, 0x7f0400d6, 0x7f0400d7, 0x7f0400d8, 0x7f0400d9, 0x7f040128,
        0x7f040129, 0x7f040166, 0x7f040167, 0x7f040168, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f040267,
        0x7f040268, 0x7f040269, 0x7f04026a, 0x7f04026b
    };

    public static final int[] attrIdsF2 = {
        0x01010034, 0x7f040126, 0x7f040127
    };

    /**
     * Holds 30 entries: three rows of 8 plus 6.
     */
    public static final int[] attrIdsJ2 = {
        0x010100af, 0x01010140, 0x7f040065, 0x7f0400ab, 0x7f0400ac, 0x7f0400c6, 0x7f0400c7, 0x7f0400c8,
        0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0401f4, 0x7f0401f5, 0x7f04020c, 0x7f04022f, 0x7f040250,
        0x7f040251, 0x7f040277, 0x7f0402c7, 0x7f0402c8, 0x7f0402c9, 0x7f040322, 0x7f040324, 0x7f040325,
        0x7f040326, 0x7f040327, 0x7f040328, 0x7f040329, 0x7f04032a, 0x7f04032b
    };

    public static final int[] attrIdsK2 = {
        0x01010000, 0x010100da, 0x7f040261, 0x7f040262, 0x7f040318
    };

    /**
     * Holds 3 entries, and each also appears in another array: the first in attrIdsG, the other
     * two in attrIdsUpperP.
     */
    public static final int[] attrIdsL2 = {
        0x010100d4, 0x7f040040, 0x7f040041
    };

    /**
     * 0x010100d0 also appears in attrIdsV0 and attrIdsW0, and 0x010100f2 in attrIdsF and
     * attrIdsB1.
     */
    public static final int[] attrIdsM2 = {
        0x010100d0, 0x010100f2, 0x010100f3
    };
}
