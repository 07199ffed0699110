/*
 * Record of one recycle order: serial numbers and ids, product details, quoted and actual reward
 * amounts, a status code, pickup text, payout account fields and two timestamps. Each of the 27
 * private fields has a getter and a setter that copy the value straight through with no checks,
 * and toString prints them all. Nothing here derives one value from another, so callers must keep
 * related fields consistent.
 */
package cn.dradaria.nubiashop.model;

public class RecycleOrder {

    /**
     * The record id is an int while member_id is a long; the other identifiers, including
     * product_id, are strings.
     */
    private int id;
    /**
     * String fields are null until set, and toString prints them as null inside quotes.
     */
    private String site_id;
    private String order_sn;
    private long member_id;
    private String transfer_order_sn;
    private String sku;
    private String evaluate_id;
    private String recycle_order_sn;
    private String product_id;
    private String product_logo;
    private String product_name;
    /**
     * These are the four quoted amounts; each has an actual_ counterpart below, and no code here
     * compares or sums the two sets.
     */
    private double product_price;
    private double recycle_reward;
    private double fixed_reward;
    private double member_reward;
    /**
     * Actual amounts are set independently of the quoted ones, e.g. setting product_price to
     * 1200.0 leaves actual_product_price at 0.0.
     */
    private double actual_product_price;
    private double actual_recycle_reward;
    private double actual_fixed_reward;
    private double actual_member_reward;
    /**
     * A plain int code; this class defines no mapping of its values, and setStatus accepts any
     * int.
     */
    private int status;
    private String reason;
    /**
     * Held as text, unlike add_time and update_time, which are long; no parsing or formatting
     * happens here.
     */
    private String picking_time;
    /**
     * The payout account method, number and holder are independent strings with no format check.
     */
    private String account_way;
    private String account_num;
    private String account_user;
    /**
     * Both timestamps default to 0 and are stored exactly as set; the class does not refresh
     * update_time when other fields change.
     */
    private long add_time;
    private long update_time;

    public String getAccount_num() {
        return account_num;
    }

    public String getAccount_user() {
        return account_user;
    }

    public String getAccount_way() {
        return account_way;
    }

    /**
     * Getters return primitives by value and strings as the stored reference; none supplies a
     * default for an unset field.
     */
    public double getActual_fixed_reward() {
        return actual_fixed_reward;
    }

    public double getActual_member_reward() {
        return actual_member_reward;
    }

    public double getActual_product_price() {
        return actual_product_price;
    }

    public double getActual_recycle_reward() {
        return actual_recycle_reward;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getEvaluate_id() {
        return evaluate_id;
    }

    public double getFixed_reward() {
        return fixed_reward;
    }

    public int getId() {
        return id;
    }

    public long getMember_id() {
        return member_id;
    }

    public double getMember_reward() {
        return member_reward;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getPicking_time() {
        return picking_time;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_logo() {
        return product_logo;
    }

    public String getProduct_name() {
        return product_name;
    }

    /**
     * A double carries binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004, so sums of these
     * amounts need rounding before display or equality tests.
     */
    public double getProduct_price() {
        return product_price;
    }

    public String getReason() {
        return reason;
    }

    public String getRecycle_order_sn() {
        return recycle_order_sn;
    }

    public double getRecycle_reward() {
        return recycle_reward;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getSku() {
        return sku;
    }

    public int getStatus() {
        return status;
    }

    public String getTransfer_order_sn() {
        return transfer_order_sn;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setAccount_num(String account_num) {
        this.account_num = account_num;
    }

    public void setAccount_user(String account_user) {
        this.account_user = account_user;
    }

    public void setAccount_way(String account_way) {
        this.account_way = account_way;
    }

    public void setActual_fixed_reward(double actual_fixed_reward) {
        this.actual_fixed_reward = actual_fixed_reward;
    }

    public void setActual_member_reward(double actual_member_reward) {
        this.actual_member_reward = actual_member_reward;
    }

    public void setActual_product_price(double actual_product_price) {
        this.actual_product_price = actual_product_price;
    }

    public void setActual_recycle_reward(double actual_recycle_reward) {
        this.actual_recycle_reward = actual_recycle_reward;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setEvaluate_id(String evaluate_id) {
        this.evaluate_id = evaluate_id;
    }

    public void setFixed_reward(double fixed_reward) {
        this.fixed_reward = fixed_reward;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public void setMember_reward(double member_reward) {
        this.member_reward = member_reward;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    /**
     * Accepts any text, null included.
     */
    public void setPicking_time(String picking_time) {
        this.picking_time = picking_time;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_logo(String product_logo) {
        this.product_logo = product_logo;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * Negative or NaN values are stored as given.
     */
    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Each setter replaces only its own field; order_sn, transfer_order_sn and recycle_order_sn
     * are never copied into one another.
     */
    public void setRecycle_order_sn(String recycle_order_sn) {
        this.recycle_order_sn = recycle_order_sn;
    }

    public void setRecycle_reward(double recycle_reward) {
        this.recycle_reward = recycle_reward;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Changing status here leaves update_time untouched.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransfer_order_sn(String transfer_order_sn) {
        this.transfer_order_sn = transfer_order_sn;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Prints every field in declaration order with strings quoted and numbers bare, so the output
     * shows which strings are null and which are empty.
     */
    @Override
    public String toString() {
        return "RecycleOrder{" +
                "id=" + id +
                ", site_id='" + site_id + '\'' +
                ", order_sn='" + order_sn + '\'' +
                ", member_id=" + member_id +
                ", transfer_order_sn='" + transfer_order_sn + '\'' +
                ", sku='" + sku + '\'' +
                ", evaluate_id='" + evaluate_id + '\'' +
                ", recycle_order_sn='" + recycle_order_sn + '\'' +
                ", product_id='" + product_id + '\'' +
                ", product_logo='" + product_logo + '\'' +
                ", product_name='" + product_name + '\'' +
                ", product_price=" + product_price +
                ", recycle_reward=" + recycle_reward +
                ", fixed_reward=" + fixed_reward +
                ", member_reward=" + member_reward +
                ", actual_product_price=" + actual_product_price +
                ", actual_recycle_reward=" + actual_recycle_reward +
                ", actual_fixed_reward=" + actual_fixed_reward +
                ", actual_member_reward=" + actual_member_reward +
                ", status=" + status +
                ", reason='" + reason + '\'' +
                ", picking_time='" + picking_time + '\'' +
                ", account_way='" + account_way + '\'' +
                ", account_num='" + account_num + '\'' +
                ", account_user='" + account_user + '\'' +
                ", add_time=" + add_time +
                ", update_time=" + update_time +
                '}';
    }
}
