/*
 * Enum that ties each item kind to an int code, 0 through 8 plus -1 for OTHER, so that kinds can
 * be stored as ints and read back.
 */
package cn.dradaria.nubiashop.model;

public enum MerchandiseType {
    ENTITY(0),
    VIRTUAL(1),
    SUIT(2),
    GROUP_PURCHASE(3),
    GROUP_PURCHASE_ADVANCE_PAYMENT(4),
    PANIC_BUYING(5),
    GIFT(6),
    GENERAL_GROUP_PURCHASE(7),
    INCREASE(8),
    OTHER(-1);

    /**
     * Package-private and not final, so code in the same package could change a constant's code at
     * runtime.
     */
    int typeCode;

    MerchandiseType(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Maps codes back through an explicit switch rather than by ordinal. Any code outside 0 to 8
     * falls to OTHER, so parseType(9) and parseType(-1) both give OTHER.
     */
    public static MerchandiseType parseType(int typeCode) {
        MerchandiseType type;
        switch (typeCode) {
            case 0:
                type = ENTITY;
                break;
            case 1:
                type = VIRTUAL;
                break;
            case 2:
                type = SUIT;
                break;
            case 3:
                type = GROUP_PURCHASE;
                break;
            case 4:
                type = GROUP_PURCHASE_ADVANCE_PAYMENT;
                break;
            case 5:
                type = PANIC_BUYING;
                break;
            case 6:
                type = GIFT;
                break;
            case 7:
                type = GENERAL_GROUP_PURCHASE;
                break;
            case 8:
                type = INCREASE;
                break;
            default:
                type = OTHER;
        }
        return type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Prints the numeric code rather than the constant name, so concatenating SUIT yields "2".
     */
    public String toString() {
        return String.valueOf(typeCode);
    }

}
