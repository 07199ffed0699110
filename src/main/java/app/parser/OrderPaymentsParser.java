/*
 * Parses the payment options for an order. parseData creates an OrderPayments, parsePayments turns
 * each "payments" element into a PaymentItem, and parseFqList with parseFqModel fills each item's
 * optional "fqList" entries. "tips" is copied as a string. Nothing is built when the data object
 * is null, so getData returns null or the previous result.
 */
package app.parser;

import cn.dradaria.nubiashop.model.FqModel;
import cn.dradaria.nubiashop.model.OrderPayments;
import cn.dradaria.nubiashop.model.PaymentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentsParser extends BaseParser
{
	private OrderPayments payments;

	/**
	 * Only present keys are set. The amounts are read as doubles and fqNum as an int.
	 */
	private FqModel parseFqModel(JSONObject itemObj) throws JSONException
	{
		FqModel fqModel = new FqModel();
		if (itemObj.has("fqNum"))
			fqModel.setFqNum(itemObj.getInt("fqNum"));
		if (itemObj.has("periodAmount"))
			fqModel.setPeriodAmount(itemObj.getDouble("periodAmount"));
		if (itemObj.has("totalAmount"))
			fqModel.setTotalAmount(itemObj.getDouble("totalAmount"));
		if (itemObj.has("dueAmount"))
			fqModel.setDueAmount(itemObj.getDouble("dueAmount"));

		return fqModel;
	}

	private ArrayList<FqModel> parseFqList(JSONArray fqList) throws JSONException
	{
		ArrayList<FqModel> fqModelList = new ArrayList<FqModel>();
		for (int j = 0; j < fqList.length(); ++j)
		{
			JSONObject fqModelObj = fqList.getJSONObject(j);
			FqModel fqModel = parseFqModel(fqModelObj);
			fqModelList.add(fqModel);
		}

		return fqModelList;
	}

	/**
	 * Writes through this.payments because the parameter hides the field. parseData must create
	 * the field first or this call fails.
	 */
	private void parsePayments(JSONArray payments) throws JSONException
	{
		List<PaymentItem> paymentElements = new ArrayList<PaymentItem>();

		for (int i = 0; i < payments.length(); ++i)
		{
			PaymentItem payment = new PaymentItem();

			JSONObject payObj = payments.getJSONObject(i);
			if (payObj.has("bankPayment"))
				payment.setBankPayment(payObj.getBoolean("bankPayment"));
			if (payObj.has("paymentCode"))
				payment.setPaymentCode(payObj.getString("paymentCode"));
			if (payObj.has("paymentName"))
				payment.setPaymentName(payObj.getString("paymentName"));
			if (payObj.has("paymentDesc"))
				payment.setPaymentDesc(payObj.getString("paymentDesc"));

			// Any exception from the installment list is printed and swallowed, so the payment is
			// still added without installments. Errors in the fields above propagate instead.
			try
			{
				// 忽略key 为fqList但是不是数组的情况
				if (payObj.has("fqList"))
				{
					JSONArray fqList = payObj.getJSONArray("fqList");
					payment.setFqList(parseFqList(fqList));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			paymentElements.add(payment);
		}

		this.payments.setPayments(paymentElements);
	}

	@Override
	public Object getData()
	{
		return payments;
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		if (response != null)
		{
			payments = new OrderPayments();
			if (response.has("payments"))
			{
				JSONArray payments_array = response.getJSONArray("payments");
				parsePayments(payments_array);
			}

			if (response.has("tips"))
			{
				payments.setTips(response.getString("tips"));
			}
		}

	}

}
