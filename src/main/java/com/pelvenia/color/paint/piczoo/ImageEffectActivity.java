/*
 * Hosts a collage-style editor: the launch intent carries an array of image paths, an EffectPanel
 * lays them out, and a horizontal strip of frame layouts plus a 13-step seek bar lets the user
 * change the arrangement and its scale. onCreate reads the paths and calls initViews, which builds
 * the panel, puts the main tools view into the tools container and animates the frame strip in.
 * The first onResume picks a layout from the number of images. selectedIndex is shared by the
 * adapter, the click listener, selectTool and getEditBitmap. Saving renders the panel's drawing
 * cache to a temporary JPEG and decodes it back.
 */
package com.pelvenia.color.paint.piczoo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenia.color.paint.creationphoto.ZApp;
import com.pelvenia.color.paint.creationphoto.activity.ActivityEdit;
import com.pelvenia.color.paint.creationphoto.activity.ActivityMediaSelect;
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem;
import com.pelvenia.color.paint.piczoo.widget.comboseekbar.ComboSeekBar;
import com.photoeditor.creationphoto.R;

import app.analytics.Analytics;
import app.image.loader.Logger;
import app.photo.editor.core.effect.BitmapSaver;
import app.effect.EffectPanel;
import app.effect.EffectState;
import app.effect.AppUtils;
import app.photo.editor.core.effect.adapter.SimpleMapAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageEffectActivity extends ActivityEdit {

    public String[] imagePaths;
    public Handler handler;

    public ComboSeekBar mainSeekBar;

    public ComboSeekBar seekBar;

    /**
     * Sets the paths as the given activity's OK result under the "imagePath" extra and finishes
     * it. A null array does nothing, and any exception is printed and swallowed.
     */
    public static void returnImagePaths(Activity activity, String[] imagePaths) {
        if (imagePaths == null) {
            return;
        }
        try {
            Intent i = new Intent();
            i.putExtra("imagePath", imagePaths);
            activity.setResult(RESULT_OK, i);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "imagePath" extra key that onCreate reads. FLAG_ACTIVITY_NEW_TASK lets the
     * start work from a non-activity context such as an application context.
     */
    public static void launch(Context c, String[] imagePaths) {
        if (imagePaths == null) {
            return;
        }
        try {
            Intent i = new Intent(c, ImageEffectActivity.class);
            i.putExtra("imagePath", imagePaths);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EffectPanel effectPanel;

    public ViewGroup viewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.track("edit_source", this, "source", "collage", "entrance", "collage");

        Logger.hideNavigationBar(this);
        //监听Window状态变化
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiChanged(visibility));

        // Without paths the activity ends before initViews, so effectPanel stays null.
        // onDestroy checks for that.
        imagePaths = getIntent().getStringArrayExtra("imagePath");
        if (imagePaths == null) {
            finish();
            return;
        }

        initViews();
    }

    /**
     * Called on every system UI visibility change, so the navigation bar is hidden again each time
     * it reappears.
     */
    private void onSystemUiChanged(int visibility) {
        Logger.hideNavigationBar(this);
    }

    public View mainToolsView;

    public RelativeLayout toolsContainer;

    public TextView toastText;

    public LayoutInflater layoutInflater;

    /**
     * Order matters: layoutInflater must be set before initToolViews, and mainToolsView is
     * registered as the listener's current view before showToolView, so the later call sees a
     * different view and plays the push-down animation on it. Any exception is swallowed, so
     * fields set after the failing step stay null.
     */
    public void initViews() {
        try {
            effectPanel = new EffectPanel(this, EffectState.globalMultiPick, imagePaths);
            ((RelativeLayout) findViewById(R.id.layout_container)).setOnClickListener(this);
            viewContainer = findViewById(R.id.view_container);
            viewContainer.addView(effectPanel.getRootView());

            toastText = findViewById(R.id.toast_text);



            toolsContainer = findViewById(R.id.tools_layout);
            layoutInflater = LayoutInflater.from(this);
            mainToolsView = layoutInflater.inflate(R.layout.main_tools, null);
            mainToolsView.findViewById(R.id.tools_frame).setOnClickListener(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            toolsContainer.addView(mainToolsView, layoutParams);

            // Created on the UI thread in onCreate; onResume later posts the delayed first layout
            // selection through it.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            toolViewListener = new ToolViewAnimationListener();
            // Makes mainToolsView the current view so the replaceCurrentView call inside
            // showToolView returns true for toolViewPanel.
            toolViewListener.replaceCurrentView(mainToolsView);

            pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
            pushDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
            // Only the outgoing animation has the listener; its end swaps in the new view and
            // starts pushUpIn.
            pushDownOut.setAnimationListener(toolViewListener);


            if (toolViewPanel == null) {
                initToolViews();
            }

            showToolView(toolViewPanel);
        } catch (Exception e) {

        }
    }


    public RecyclerView toolRecyclerView;

    public ToolAdapter toolAdapter;

    /**
     * Binds each tool map to an item_tool row and puts a framed background on the row at
     * selectedIndex. Each ImageView is tagged for toolClickListener.
     */
    public class ToolAdapter extends SimpleMapAdapter {

        public Context context;

        public ToolAdapter(Context context,
                           ArrayList<HashMap<String, Object>> items,
                           int itemLayout,
                           String[] fields,
                           int[] viewIds) {
            super(context, items, itemLayout, fields, viewIds);
            this.context = context;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            HashMap<String, Object> item = data.get(position);

            ImageView toolView = (ImageView) holder.getViews().get(R.id.tool_view);
            if (position == selectedIndex) {
                // Both branches show the Key_Tool_Default icon, so the selected row is marked only
                // by its background.
                toolView.setImageResource(Integer.parseInt(item.get("Key_Tool_Default").toString()));
                //Mark The Selected Item
                toolView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_frame_item_with_line));
            } else {
                toolView.setImageResource(Integer.parseInt(item.get("Key_Tool_Default").toString()));
                toolView.setBackground(null);
            }
            // Tag layout read by toolClickListener: element 0 is the adapter position, element 1
            // the Key_Frame code.
            toolView.setTag(new Object[]{position, item.get("Key_Frame")});
            toolView.setOnClickListener(toolClickListener);
        }
    }

    /**
     * Builds eight tool items whose Key_Frame codes are 0, 2, 3, 4, 5, 6, 7, 8. Positions and
     * codes therefore differ: position 0 has code 0, and position p ≥ 1 has code p + 1 (position 5
     * has code 6). It then inflates the strip panel and prepares the seek bar.
     */
    public final void initToolViews() {
        ArrayList<HashMap<String, Object>> toolItems = new ArrayList<>();
        HashMap<String, Object> itemMap;
        //0
        itemMap = new HashMap<String, Object>();
        // The only item with Key_Selected and without Key_Frame_Name; code 0 is the case in which
        // toolClickListener hides the seek bar.
        itemMap.put("Key_Selected", true);
        itemMap.put("Key_Frame", 0);
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_017);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_017b);
        toolItems.add(itemMap);
        //2
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 2);
        itemMap.put("Key_Frame_Name", "gis_a_020");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_020);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_020b);
        toolItems.add(itemMap);
        //3
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 3);
        itemMap.put("Key_Frame_Name", "gis_a_019");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_019);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_019b);
        toolItems.add(itemMap);
        //4
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 4);
        itemMap.put("Key_Frame_Name", "gis_a_022");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_022);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_022b);
        toolItems.add(itemMap);
        //5
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 5);
        itemMap.put("Key_Frame_Name", "gis_a_021");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_021);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_021b);
        toolItems.add(itemMap);
        //6
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 6);
        itemMap.put("Key_Frame_Name", "gis_a_024");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_024);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_024b);
        toolItems.add(itemMap);
        //7
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 7);
        itemMap.put("Key_Frame_Name", "gis_a_023");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_023);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_023b);
        toolItems.add(itemMap);
        //8
        itemMap = new HashMap<String, Object>();
        itemMap.put("Key_Frame", 8);
        itemMap.put("Key_Frame_Name", "gis_a_025");
        itemMap.put("Key_Tool_Default", R.drawable.gis_a_025);
        itemMap.put("Key_Tool_Selected", R.drawable.gis_a_025b);
        toolItems.add(itemMap);

        // Relies on layoutInflater having been set in initViews.
        toolViewPanel = layoutInflater.inflate(R.layout.tools_frame, null);
        toolRecyclerView = toolViewPanel.findViewById(R.id.horizon_listview);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(ImageEffectActivity.this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolRecyclerView.setLayoutManager(horizontalLayoutManager);
        toolAdapter = new ToolAdapter(
                this,
                toolItems,
                R.layout.item_tool,
                new String[]{"Key_Tool_Default"},
                new int[]{R.id.tool_view});
        toolRecyclerView.setAdapter(toolAdapter);


        // Thirteen labels "0" to "12"; the clicked label's index is the step passed to
        // updateScale.
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            items.add(String.valueOf(i));
        }

        seekBarLayout = toolViewPanel.findViewById(R.id.seekbar_layout);

        seekBar = toolViewPanel.findViewById(R.id.seekbar);
        seekBar.setAdapter(items);

        seekBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int step, long id) {
                showToast(String.valueOf(step));
                HashMap<String, Object> item = toolAdapter.getItem(selectedIndex);
                // updateScale receives the selected item's frame code, not its position. Example:
                // with position 1 selected and step 4, the call is updateScale(2, 4).
                effectPanel.updateScale(Integer.parseInt(item.get("Key_Frame").toString()), step);
            }
        });
        // Hidden at start to match the default selection, position 0, whose code is 0.
        seekBarLayout.setVisibility(View.GONE);
    }

    public View toolViewPanel;

    public View seekBarLayout;

    /**
     * A tap on the already selected tool does nothing. Otherwise the strip is redrawn. Code 0
     * hides the seek bar; any other code shows it at its last step, which is 12 for 13 labels. The
     * code is then passed to layoutItems.
     */
    public View.OnClickListener toolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object[] tag = (Object[]) v.getTag();
            if (tag != null) {
                int position = Integer.parseInt(tag[0].toString());
                if (selectedIndex != position) {
                    selectedIndex = position;
                    toolAdapter.notifyDataSetChanged();
                    int styleCode = Integer.parseInt(tag[1].toString());
                    if (styleCode == 0) {
                        seekBarLayout.setVisibility(View.GONE);
                    } else {
                        seekBarLayout.setVisibility(View.VISIBLE);
                        seekBar.setSelection(seekBar.getAdapterSize() - 1);
                    }
                    effectPanel.layoutItems(styleCode);
                }
            }
        }
    };

    /**
     * Guards against calls made before initToolViews has created the seek bar.
     */
    public void selectSeekBarItem(int index) {
        if (seekBar == null) {
            return;
        }

        seekBar.setSelection(index);
    }

    private static final int REQ_PERMISSION_CODE = 123;


    /**
     * Adapter position of the highlighted tool, not a frame code; 0 matches the first item.
     */
    public int selectedIndex = 0;

    public ToolViewAnimationListener toolViewListener;

    public Animation pushUpIn;
    public Animation pushDownOut;

    public boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume, so later resumes keep the user's choice.
        if (firstResume) {
            effectPanel.showFirstItemDelayed();

            // After 50 ms, picks a layout by image count: 4 gives selectTool(8), 3 gives 6, 2
            // gives 2, 1 gives 1, and a null or empty array also gives 1. Other counts keep the
            // current selection.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (imagePaths == null || imagePaths.length == 0) {
                        selectTool(1);
                    }
                    if (imagePaths != null) {
                        if (imagePaths.length == 4) {
                            selectTool(8);
                        } else if (imagePaths.length == 3) {
                            selectTool(6);
                        } else if (imagePaths.length == 2) {
                            selectTool(2);
                        } else if (imagePaths.length == 1) {
                            selectTool(1);
                        }
                    }
                }
            }, 50);
        }
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Takes a layout number and highlights position index − 1. Example: selectTool(6) highlights
     * position 5 (Key_Frame 6), scrolls to it, shows the seek bar at its last step and calls
     * layoutItems(6). selectTool(1) highlights position 0 but passes 1 to layoutItems. If the
     * position is already selected, nothing happens.
     */
    public final void selectTool(int index) {
        int toolIndex = index - 1;
        if (selectedIndex != toolIndex) {
            selectedIndex = toolIndex;
            toolAdapter.notifyDataSetChanged();
            scrollToolToPosition(selectedIndex);
            if (index == 0) {
                seekBarLayout.setVisibility(View.GONE);
            } else {
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setSelection(seekBar.getAdapterSize() - 1);
            }

            effectPanel.layoutItems(index);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * If the target row is among the laid-out children, scrolls by that child's left offset so it
     * lines up at the left edge. Example: children cover positions 2 to 6 and index is 4, so the
     * scroll uses child 2's left. Otherwise it falls back to smoothScrollToPosition. Any exception
     * is ignored.
     */
    public void scrollToolToPosition(int index) {
        try {
            int first = toolRecyclerView.getChildLayoutPosition(toolRecyclerView.getChildAt(0));
            int last = toolRecyclerView.getChildLayoutPosition(toolRecyclerView.getChildAt(toolRecyclerView.getChildCount() - 1));
            if (index >= first && index <= last) {
                int left = toolRecyclerView.getChildAt(index - first).getLeft();
                toolRecyclerView.smoothScrollBy(left, 0);
            } else {
                toolRecyclerView.smoothScrollToPosition(index);
            }
        } catch (Exception e) {

        }
    }


    //保存过程
    @Override
    public @Nullable
    Bitmap getEditBitmap() {

        // Captures the panel through its drawing cache. The result is null when no cache bitmap is
        // produced.
        View view = effectPanel.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Bitmap result = null;
        if (bitmap != null) {
            StringBuilder sb = new StringBuilder();

            // Removes the app-wide cache file before the new temporary image is written.
            File file = ZApp.Companion.getCacheFile();
            if (file != null) {
                file.delete();
            }

            String path = AppUtils.getCachePath(ImageEffectActivity.this) + "TEMP" + ".jpg";

            BitmapSaver.saveBitmap(bitmap, path);
            // The cache bitmap is recycled after saving, which is why the returned bitmap is
            // decoded again from the saved file.
            bitmap.recycle();

            if (selectedIndex > 0) {
                HashMap<String, Object> item = toolAdapter.getItem(selectedIndex);
                String frameName = String.valueOf(item.get("Key_Frame_Name"));
                sb.append("frameName=").append(frameName).append(";");
            }
            if (path != null && !TextUtils.isEmpty(path)) {
                result = BitmapFactory.decodeFile(path);
            }
        }
        // Turned off in both branches so later captures rebuild the cache.
        view.setDrawingCacheEnabled(false);
        return result;
    }

    @Override
    public void handleIntent(@NotNull Intent intent) {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.image_effect;
    }

    /**
     * Remembers which view should occupy toolsContainer and performs the swap when the outgoing
     * animation ends.
     */
    public class ToolViewAnimationListener implements Animation.AnimationListener {
        public View currentView = null;

        /**
         * Returns true only for a different view, so showToolView animates only on a real change.
         */
        public boolean replaceCurrentView(View newView) {
            if (newView != currentView) {
                currentView = newView;
                return true;
            }
            return false;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Clearing first keeps exactly one child in the container, which showToolView relies
            // on when it animates child 0.
            toolsContainer.removeAllViews();
            toolsContainer.addView(currentView, layoutParams);
            currentView.startAnimation(pushUpIn);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Starts the exit animation on the view now shown; the new view is added later, in
     * onAnimationEnd.
     */
    public void showToolView(View view) {
        if (toolViewListener.replaceCurrentView(view)) {
            this.toolsContainer.getChildAt(0).startAnimation(pushDownOut);
        }
    }

    /**
     * Hides the toast text after one second. With the tick interval equal to the duration, onTick
     * has nothing to do.
     */
    public CountDownTimer toastTimer = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            toastText.setVisibility(View.GONE);
        }
    };

    public final void showToast(String message) {
        toastText.setVisibility(View.VISIBLE);
        toastText.setText(message);
        // Cancelling before starting restarts the countdown, so the text stays one second after
        // the latest message.
        toastTimer.cancel();
        toastTimer.start();
    }

    /**
     * Clicks on layout_container are consumed with no action. Ids not listed here go to the
     * superclass handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_container:
                break;
            case R.id.left_title_btn:
                finish();
                break;
            case R.id.tools_frame:
                // Builds the strip on first use; later it only refreshes it so the highlight
                // matches selectedIndex.
                if (toolViewPanel == null) {
                    initToolViews();
                } else {
                    toolAdapter.notifyDataSetChanged();
                }
                showToolView(toolViewPanel);
                break;
            case R.id.right_title_btn:
                // The three permissions are requested only while READ_EXTERNAL_STORAGE is not
                // granted. The result comes back under REQ_PERMISSION_CODE.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, REQ_PERMISSION_CODE);
                }
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onConfirm() {
        // Opens media selection with edit type 3 and the "jigsaw" tag; results come back through
        // onActivityResult.
        BeanHomeItem item = new BeanHomeItem();
        item.setEditType(3);
        ActivityMediaSelect.startMediaSelect(this, item, "jigsaw", true, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is forwarded only for request 2001 and ends handling here.
        if (resultCode != RESULT_OK) {
            // A cancelled slot pick still goes to the effect panel, which restores its slot.
            if (requestCode == 2001) {
                effectPanel.handleActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        // The catch covers a null data intent, so a missing intent does not stop the request-code
        // checks below.
        try {
            //如果保存结束，关闭
            if (data.getBooleanExtra("finish", false)) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 2001 results go to the effect panel; a 10001 result closes the screen only when its
        // "restart" extra is true.
        if (requestCode == 2001) {
            effectPanel.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10001) {
            if (data.getBooleanExtra("restart", false)) {
                finish();
            }

        }
    }

    @Override
    public void shareAfterSave() {
        // Records the save before the superclass share flow runs.
        Analytics.track("save_source", this, "source", "collage", "entrance", "collage");

        super.shareAfterSave();
    }

    @Override
    public void onDestroy() {
        // effectPanel is null when onCreate finished early or initViews failed before creating it.
        if (effectPanel != null) {
            effectPanel.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving this screen goes through left_title_btn or a result
        // that calls finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
