/*
 * Holds fixed status code strings as public static final fields, with no methods. Because they are
 * compile-time String constants, the Java compiler copies their values into the classes that use
 * them, so changing a value means recompiling those classes. They are strings, so they must be
 * compared with equals and not with ==.
 */
package kd.ebg.note.business.notePayable.util;

public class NoteStatusConstant {

    /**
     * For each NT constant, the value is its name with the NT prefix and the _VALUE suffix
     * removed; NT010004_VALUE holds "010004". Keep this rule when adding codes.
     */
    public static final String NT010004_VALUE = "010004";

    public static final String NT020001_VALUE = "020001";

    public static final String NT020006_VALUE = "020006";

    public static final String NT030001_VALUE = "030001";

    public static final String NT000002_VALUE = "000002";

    /**
     * Codes are six-digit strings kept as text, so leading zeros such as those in "000000" stay;
     * parsing them as numbers would lose those zeros.
     */
    public static final String NT000000_VALUE = "000000";

    public static final String NT030006_VALUE = "030006";

    public static final String NT100001_VALUE = "100001";

    public static final String NT100006_VALUE = "100006";

    public static final String NT190006_VALUE = "190006";

    public static final String NT120006_VALUE = "120006";

    /**
     * The 110 family is split between both groups: 110101, 110106 and 110218 are here, and 110103,
     * 110105, 110201, 110203, 110205, 110216 and 110206 are in the second group. Check both groups
     * before adding a code.
     */
    public static final String NT110101_VALUE = "110101";

    public static final String NT110106_VALUE = "110106";

    public static final String NT110218_VALUE = "110218";

    public static final String NT130106_VALUE = "130106";

    public static final String NT130218_VALUE = "130218";

    public static final String NT140006_VALUE = "140006";

    public static final String NT150106_VALUE = "150106";

    public static final String NT150218_VALUE = "150218";

    public static final String NT160006_VALUE = "160006";

    public static final String NT250006_VALUE = "250006";

    public static final String NT180001_VALUE = "180001";

    public static final String NT180006_VALUE = "180006";

    public static final String NT180020_VALUE = "180020";

    public static final String NT190001_VALUE = "190001";

    public static final String NT200001_VALUE = "200001";

    public static final String NT200312_VALUE = "200312";

    public static final String NT200412_VALUE = "200412";

    public static final String NT200512_VALUE = "200512";

    public static final String NT210001_VALUE = "210001";

    public static final String NT210312_VALUE = "210312";

    public static final String NT210412_VALUE = "210412";

    public static final String NT220607_VALUE = "220607";

    /**
     * The STS constants keep their prefix in the value, so STS000_VALUE holds "STS000", unlike the
     * NT rule.
     */
    public static final String STS000_VALUE = "STS000";

    public static final String STS001_VALUE = "STS001";

    public static final String STS002_VALUE = "STS002";

    /**
     * UNKNOWN_VALUE holds the literal "UNKNOWN", the only value here that is not a code pattern.
     */
    public static final String UNKNOWN_VALUE = "UNKNOWN";


    /**
     * The constants below form a second group that is not sorted and continues the same naming
     * rule. No two constants share a value, so finding a name from a value gives one answer.
     */
    public static final String NT110103_VALUE = "110103";

    public static final String NT110105_VALUE = "110105";

    public static final String NT110201_VALUE = "110201";

    public static final String NT110203_VALUE = "110203";

    public static final String NT110205_VALUE = "110205";

    public static final String NT110216_VALUE = "110216";

    public static final String NT110206_VALUE = "110206";

    public static final String NT120001_VALUE = "120001";

    public static final String NT120003_VALUE = "120003";

    public static final String NT120005_VALUE = "120005";

    public static final String NT130101_VALUE = "130101";

    public static final String NT130103_VALUE = "130103";

    public static final String NT130105_VALUE = "130105";

    public static final String NT130201_VALUE = "130201";

    public static final String NT130203_VALUE = "130203";

    public static final String NT130205_VALUE = "130205";

    public static final String NT130206_VALUE = "130206";

    public static final String NT130216_VALUE = "130216";

    public static final String NT140001_VALUE = "140001";

    public static final String NT140003_VALUE = "140003";

    public static final String NT140005_VALUE = "140005";

    public static final String NT150101_VALUE = "150101";

    public static final String NT150103_VALUE = "150103";

    public static final String NT150105_VALUE = "150105";

    public static final String NT150201_VALUE = "150201";

    public static final String NT150203_VALUE = "150203";

    public static final String NT150205_VALUE = "150205";

    public static final String NT150206_VALUE = "150206";

    public static final String NT150216_VALUE = "150216";

    public static final String NT160001_VALUE = "160001";

    public static final String NT160003_VALUE = "160003";

    public static final String NT160005_VALUE = "160005";

    public static final String NT170001_VALUE = "170001";

    public static final String NT200003_VALUE = "200003";

    public static final String NT200005_VALUE = "200005";

    public static final String NT210003_VALUE = "210003";

    public static final String NT210005_VALUE = "210005";

    /**
     * In the 23 family the 230601 and 230606 codes sit apart from 230701 and 230706, which follow
     * the two 2207 codes.
     */
    public static final String NT230601_VALUE = "230601";

    public static final String NT230606_VALUE = "230606";

    public static final String NT220707_VALUE = "220707";

    public static final String NT220710_VALUE = "220710";

    public static final String NT230701_VALUE = "230701";

    public static final String NT230706_VALUE = "230706";

    /**
     * The 250 family is split as well: 250006 is in the first group, and 250001, 250003 and 250005
     * close the class.
     */
    public static final String NT250001_VALUE = "250001";

    public static final String NT250003_VALUE = "250003";

    public static final String NT250005_VALUE = "250005";

}
