/*
 * Lets the user choose a personal or company invoice and one of the paper or net_work receipt
 * options for the current checkout, then writes the choice to the OrderDataManager shared through
 * SaleService. onCreate takes the data manager before building views, because initViews reads the
 * saved receipt type, title and tax number to preselect the invoice type. It also uses the
 * checkout result's receipt entries to label and highlight the two options. Clicks on the invoice
 * type only change the local invoiceType and field visibility, while a receipt option is written
 * to the order parameters at once. Confirm validates the company fields, stores the choice, sets
 * result code 3 and finishes.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.adapter.BillProductAdapter;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;

import app.ui2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BillInfoActivity extends BaseFragmentActivity {

	private static final String logTag = "BillInfoActivity";
	/**
	 * Set to this in initViews; the click listener and drawable lookups use it, so it stays null
	 * until initViews runs.
	 */
	private Context activityContext;
	// 0: personal invoice, 1: company invoice
	private int invoiceType = 0;
	/**
	 * The title and tax fields are shown only while the company invoice is selected.
	 */
	private EditText companyInfoEdit;
	private EditText taxEdit;
		
	private TextView personalOption;
	private TextView companyOption;
	private TextView paperOption;
	private TextView netWorkOption;
	
	private RecyclerView productList;
	private BillProductAdapter productAdapter;
		
	/**
	 * Checkout state shared through SaleService. It is read to fill the views and written on
	 * confirm or when a receipt option is clicked.
	 */
	private OrderDataManager dataManager;
	
	private void setupProductList(){
		
		// The cast needs getApkProductInfo to return an ArrayList at runtime. A null or empty list
		// returns early and leaves the RecyclerView without an adapter.
		ArrayList<CheckoutOrder.CheckoutProductInfo> productInfos = (ArrayList<CheckoutOrder.CheckoutProductInfo>) dataManager.getResult().getApkInfo().getApkProductInfo(); 
		if(productInfos == null || productInfos.size() <= 0) return;
		LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL,false);
		productList.setLayoutManager(layoutManager);
		productAdapter = new BillProductAdapter(this, productInfos);
		productList.setAdapter(productAdapter);		
		
	}
	
	private void updateReceiptView(){	
		
		// Maps the stored receipt type to the local flag: type 1 selects personal (invoiceType 0)
		// and type 2 selects company (invoiceType 1) and refills its fields. Any other type leaves
		// invoiceType at 0 and the views as inflated.
		int type = dataManager.getReceiptType();
		LogUtils.warnWithTag(logTag, "configView receipType"+type);
		if(type == 1){
			this.invoiceType = 0;
			this.personalOption.setBackgroundResource(R.drawable.rect_red_stroke_r5);
			this.companyOption.setBackgroundResource(R.drawable.rect_gray_stoke_r5);
			this.companyInfoEdit.setVisibility(View.GONE);
			this.taxEdit.setVisibility(View.GONE);
		}else if(type == 2){
			this.invoiceType = 1;
			this.personalOption.setBackgroundResource(R.drawable.rect_gray_stoke_r5);
			this.companyOption.setBackgroundResource(R.drawable.rect_red_stroke_r5);
			this.companyInfoEdit.setVisibility(View.VISIBLE);
			this.taxEdit.setVisibility(View.VISIBLE);
			
			// Null or empty stored values become empty text.
			this.companyInfoEdit.setText(TextUtils.isEmpty(dataManager.getReceiptTitle())?"":dataManager.getReceiptTitle());
			this.taxEdit.setText(!TextUtils.isEmpty(dataManager.getTaxNumber()) ? dataManager.getTaxNumber():"");
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		// The NewApi suppression covers View.setBackground, which needs API 16.
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			switch(v.getId()){
			// Switching the type changes only local state and visibility. Nothing reaches the data
			// manager until confirm, and text already typed in the company fields is kept when it
			// is hidden.
			case R.id.persion:
				companyInfoEdit.setVisibility(View.GONE);
				taxEdit.setVisibility(View.GONE);
				personalOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
				companyOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
				invoiceType = 0;
				break;
			case R.id.company:
				companyInfoEdit.setVisibility(View.VISIBLE);
				taxEdit.setVisibility(View.VISIBLE);
				personalOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
				companyOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
				invoiceType = 1;
				break;
			case R.id.paper:
				// The receipt option is written to the order parameters at once, with the English
				// name as type and the Chinese name as name from entry 0; net_work uses entry 1
				// the same way.
				dataManager.getParam().setReceiptType(dataManager.getResult().getApkInfo().getReceipt().getReceiptInfos().get(0).getNameEn());
				dataManager.getParam().setReceiptName(dataManager.getResult().getApkInfo().getReceipt().getReceiptInfos().get(0).getNameCn());
				paperOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
				netWorkOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
				break;
			case R.id.net_work:
				dataManager.getParam().setReceiptType(dataManager.getResult().getApkInfo().getReceipt().getReceiptInfos().get(1).getNameEn());
				dataManager.getParam().setReceiptName(dataManager.getResult().getApkInfo().getReceipt().getReceiptInfos().get(1).getNameCn());
				netWorkOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
				paperOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
				break;
			case R.id.confirm:
				submitBillInfo();
				break;
			}
		}
	};
	
	private void submitBillInfo(){
		// Personal invoices store type 1, the personal label string as the title and an empty tax
		// number, replacing any earlier company data.
		if(invoiceType == 0){
			dataManager.setReceiptType(1);
			dataManager.setReceiptTitle(activityContext.getString(R.string.persion));
			dataManager.setTaxNumber("");
		}else{
			// Checks run in order: title not empty, tax number not empty, tax length accepted by
			// isTaxLengValid, title at most 40 characters. The first failure shows its toast and
			// returns without saving; for example, a 41-character title with a valid tax number
			// stops at the last check.
			if(TextUtils.isEmpty(companyInfoEdit.getText().toString())){
				ToastUtil.showXToast(R.string.company_hint, Toast.LENGTH_SHORT);	
				return;
			}else if(TextUtils.isEmpty(taxEdit.getText().toString())){
				ToastUtil.showXToast(R.string.tax_hint, Toast.LENGTH_SHORT);	
				return;
			}else if(!dataManager.isTaxLengValid(taxEdit.getText().length())){
				ToastUtil.showXToast(R.string.tax_length_error, Toast.LENGTH_SHORT);	
				return;
			}else if(companyInfoEdit.getText().toString().length() > 40){
				ToastUtil.showXToast(R.string.should_below_40, Toast.LENGTH_SHORT);
			    return;
			}else{
				dataManager.setReceiptType(2);
				dataManager.setReceiptTitle(companyInfoEdit.getText().toString());
				dataManager.setTaxNumber(taxEdit.getText().toString());
			}
		}
		// Reached only after the data is saved on either path. Leaving without confirming keeps
		// the default canceled result.
		this.setResult(3);
		finish();
	}
	
	private void initViews() {
		
		activityContext = this;
				
		companyInfoEdit = (EditText) findViewById(R.id.company_info);
		taxEdit = (EditText)findViewById(R.id.tax);
		
		personalOption = (TextView)findViewById(R.id.persion);
		personalOption.setOnClickListener(clickListener);
		companyOption = (TextView)findViewById(R.id.company);
		companyOption.setOnClickListener(clickListener);
		paperOption = (TextView)findViewById(R.id.paper);
        paperOption.setOnClickListener(clickListener);
        netWorkOption = (TextView) findViewById(R.id.net_work);
        netWorkOption.setOnClickListener(clickListener);
        
        RelativeLayout invoiceTypeLayout = (RelativeLayout) findViewById(R.id.bill_type_layout);
        RelativeLayout payMethodLayout = (RelativeLayout) findViewById(R.id.pay_method_layout);
        productList = (RecyclerView)findViewById(R.id.rv_product);
        
        setTitle(R.string.bill_info);
        // The invoice type is preselected from saved data, then the receipt options are labeled
        // and highlighted.
        updateReceiptView();
        initReceiptOptions();

		Button button = (Button) findViewById(R.id.confirm);
		button.setOnClickListener(clickListener);		
	}
	
	private void initReceiptOptions() {
		// Returns before touching the options when the checkout result, its apk info or its
		// receipt is missing, which leaves both options as inflated.
		if( dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null || dataManager.getResult().getApkInfo().getReceipt()==null )return;
		final List<CheckoutOrder.ReceiptInfo> reciptInfos =dataManager.getResult().getApkInfo().getReceipt().getReceiptInfos();
		// One entry shows only paper and two entries show both. Other counts leave visibility as
		// in the layout, but the highlight checks below still run.
		if(reciptInfos.size()==1){
			paperOption.setVisibility(View.VISIBLE);
			paperOption.setText(reciptInfos.get(0).getNameCn());
		}else if(reciptInfos.size()==2){
			paperOption.setVisibility(View.VISIBLE);
			paperOption.setText(reciptInfos.get(0).getNameCn());
			netWorkOption.setVisibility(View.VISIBLE);
			netWorkOption.setText(reciptInfos.get(1).getNameCn());
		}
		// The option whose label equals the saved receipt name is highlighted; if both labels
		// match, the later net_work check wins.
		if(paperOption.getText().toString().equals(dataManager.getParam().getReceiptName())){
			paperOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
			netWorkOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
		}
		if(netWorkOption.getText().toString().equals(dataManager.getParam().getReceiptName())){
			netWorkOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_red_stroke_r5));
			paperOption.setBackground(ResourceUtil.getDrawable(activityContext, R.drawable.rect_gray_stoke_r5));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window so that a focused title or tax field stays above the
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Fetched before initViews and setupProductList, which both read it.
		dataManager = SaleService.INSTANCE.getDataManager();
		getIntent();
		// Inflating through the base setContentView also styles the status bar and runs the
		// signature check.
		setContentView(R.layout.bill_info_layout);
		initViews();
		setupProductList();
	}

	
}
