package cn.dradaria.nubiashop.gson;

/*
 * 会员等级
 */
public class BindMedal {

	/* 会员等级名称 */
	private String memberRank;
	/* 会员等级id */
	private int memberRankId;
	/* 会员等级icon */
	private String rankurl;

	/**
	 * @return the memberRank
	 */
	public String getMemberRank() {
		return memberRank;
	}
	/**
	 * @return the memberRankId
	 */
	public int getMemberRankId() {
		// An int field, so a response without memberRankId reads as 0, not as missing.
		return memberRankId;
	}
	/**
	 * @return the rankurl
	 */
	public String getRankurl() {
		// The JSON key is the field name "rankurl" exactly, with no annotation to rename it.
		return rankurl;
	}
	/**
	 * @param memberRank the memberRank to set
	 */
	public void setMemberRank(String memberRank) {
		this.memberRank = memberRank;
	}
	/**
	 * @param memberRankId the memberRankId to set
	 */
	public void setMemberRankId(int memberRankId) {
		this.memberRankId = memberRankId;
	}
	/**
	 * @param rankurl the rankurl to set
	 */
	public void setRankurl(String rankurl) {
		this.rankurl = rankurl;
	}
}
