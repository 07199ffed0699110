/*
 * A search bar built from a layout, with an edit field, a clear button, a magnifier icon, a search
 * button and a result-count label. Typing flows through SearchTextWatcher into searchContent. The
 * search button and the keyboard's search action both read searchContent before calling the submit
 * listener, and the watcher also copies it to CommonUtils.cachedSource and the text listener. Only
 * the two-argument constructor inflates the layout and wires the listeners; the other constructors
 * leave every child field null.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.HashMap;

import app.ui2.ToastUtil;

/**
 * 自定义搜索栏，可设置背景，文字大小，内边距
 */
public class CustomSearchView extends LinearLayout {

    /**
     * 背景
     */
    private View searchBarParent;
    /**
     * 搜索输入框
     */
    private EditText searchEdit;
    /**
     * 清除按钮
     */
    private View deleteButton;
    /**
     * 共计搜索文字
     */
    private TextView totalSearchText;
    /**
     * 搜索按钮
     */
    private Button searchButton;
    // 放大镜图片
    private ImageView flagImage;
    /**
     * 搜索框输入内容
     */
    private String searchContent;

    public CustomSearchView(Context context) {
        super(context);
    }

    //设置SearchView的样式，即布局设置
    public CustomSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, and the child lookups below depend on it.
        inflater.inflate(R.layout.custom_search_new_bar, this);
        //搜索区域
        searchBarParent = this.findViewById(R.id.search_bar_parent);
        //清楚按钮
        deleteButton = this.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new ClearClickListener());
        //搜索按钮
        searchButton = (Button) this.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty or never-edited text shows a toast instead of submitting. With text, the
                // keyboard is hidden, the submit listener is called, and a search_btn_onclick
                // event records the term. submitListener must be set by then, because it is called
                // without a null check.
                if (!TextUtils.isEmpty(searchContent)) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    submitListener.onSubmit(searchContent);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("search_name", searchContent);
                    AnalyticsHelper.trackEvent(context, "search_btn_onclick", params);
                } else {
                    ToastUtil.showXToast("搜索词不能为空", Toast.LENGTH_SHORT);
                }
            }
        });
        //共计搜索
        totalSearchText = (TextView) this.findViewById(R.id.total_search);
        //搜索编辑框
        searchEdit = (EditText) this.findViewById(R.id.search_name);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editClickListener != null) {
                    editClickListener.onEditClick();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with empty text shows the same toast and returns false. Only
                // IME_ACTION_SEARCH submits, and only when a listener is set; returning true marks
                // the action as handled. Unlike the button, this path neither hides the keyboard
                // nor logs the analytics event.
                if (TextUtils.isEmpty(searchContent)) {
                    ToastUtil.showXToast("搜索词不能为空", Toast.LENGTH_SHORT);
                    return false;
                }

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (submitListener != null) {
                        submitListener.onSubmit(searchContent);
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        flagImage = (ImageView) this.findViewById(R.id.flag);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取搜索框输入内容
     */
    public String getSearchContent() {
        // Before the first edit searchContent is null; this stores "" in its place and returns it.
        if (searchContent == null) {
            searchContent = "";
        }
        return searchContent;
    }

    /**
     * 提交监听设置接口，供外部监听搜索提交事件
     *
     * @param submitListener 搜索提交监听器
     */
    public void setOnSubmitListener(SearchSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * 搜索提交监听，搜索提交时调用
     */
    public interface SearchSubmitListener {
        void onSubmit(String searchContent);
    }

    /**
     * 隐藏共计搜索
     */
    public void hideTotalSearch() {
        totalSearchText.setVisibility(GONE);
    }

    /**
     * 设置搜索bar背景
     *
     * @param resId 背景资源ID
     */
    public void setBackgroundRes(int resId) {
        searchBarParent.setBackgroundResource(resId);
    }

    /**
     * 设置搜索编辑框内容
     *
     * @param text 文本内容
     */
    public void setEditText(String text) {
        if (null != searchEdit) {
            searchEdit.setText(text);
            // A null text makes text.length() throw; the catch prints that error, or any selection
            // error, instead of propagating it.
            try {
                searchEdit.setSelection(text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置搜索输入框提示
     *
     * @param resId 提示文本Id
     */
    public void setHint(int resId) {
        String hint = AppContext.getContext().getString(resId);
        setHint(hint);
    }

    /**
     * 设置搜索输入框提示
     *
     * @param hint 提示文本
     */
    public void setHint(String hint) {
        if (null != searchEdit) {
            searchEdit.setHint(hint);
        }
    }

    /**
     * 设置搜索框输入最大长度
     *
     * @param maxLength 最大长度输入
     */
    public void setMaxLength(int maxLength) {
        // setFilters replaces any existing input filters. This dereferences searchEdit unchecked,
        // so it needs the inflating constructor.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public interface SearchTextListener {
        /**
         * 搜索框内容变化监听
         *
         * @param text 新的搜索框内容
         */
        void onSearchTextChanged(String text);
    }

    private SearchTextListener searchTextListener;

    /**
     * 设置搜索内容变化监听
     *
     * @param listener
     */
    public void setOnSearchListener(SearchTextListener listener) {
        this.searchTextListener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Pads the edit field rather than this layout. It does nothing while searchEdit is null,
        // as after the one- or three-argument constructor.
        if (searchEdit != null) {
            searchEdit.setPadding(left, top, right, bottom);
        }
    }

    public void setSearchContent(String content) {
        // Moves the cursor to the end. content must be non-null, and the layout must be inflated.
        searchEdit.setText(content);
        searchEdit.setSelection(content.length());
    }

    public void setTextColor(int color) {
        if (searchEdit != null) {
            searchEdit.setTextColor(color);
        }
    }

    public void setTextSize(int textSize) {
        if (searchEdit != null) {
            // The size is in pixels, not sp.
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 设置搜索条目数，隐藏或显示共计搜索栏
     *
     * @param searchItemsCount 搜索的项目总数
     */
    public void setTotalSearch(int searchItemsCount) {
        // The label shows the count while there is search text, and is hidden otherwise.
        if (TextUtils.isEmpty(searchEdit.getText())) {
            totalSearchText.setVisibility(GONE);
        } else {
            totalSearchText.setVisibility(VISIBLE);
            // The count fills the format string from R.string.total_search.
            totalSearchText.setText(String.format(AppContext.getContext().getString(R.string.total_search), searchItemsCount));
        }
    }

    /**
     * 搜索输入框点击接口
     */
    public interface EditClickListener {
        void onEditClick();
    }

    /**
     * When null, clicks on the edit field do nothing.
     */
    private EditClickListener editClickListener;
    private SearchSubmitListener submitListener;

    /**
     * 处理搜索框输入文字变更
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including a clear, passes through here. It updates searchContent and
            // CommonUtils.cachedSource, shows the magnifier only for empty text, hides the total
            // label, and then notifies the listener.
            LogUtils.infoWithTag("zpy", "onTextChanged");
            searchContent = s.toString();
            CommonUtils.cachedSource = searchContent;
            if (TextUtils.isEmpty(searchContent)) {
                flagImage.setVisibility(VISIBLE);
                deleteButton.setVisibility(GONE);
            } else {
                flagImage.setVisibility(GONE);
                deleteButton.setVisibility(VISIBLE);
            }
            totalSearchText.setVisibility(GONE);
            if (null != searchTextListener) {
                searchTextListener.onSearchTextChanged(searchContent);
            }
        }
    }

    /**
     * 清空搜索框输入
     */
    private class ClearClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text runs afterTextChanged. That clears searchContent, shows the
            // magnifier, hides this button and notifies the text listener.
            searchEdit.setText("");
        }
    }

}
