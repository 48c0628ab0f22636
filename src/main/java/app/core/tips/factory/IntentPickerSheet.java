package app.core.tips.factory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.text.DensityUtils;
import app.res.Color2;
import app.res.Dimen;
import app.res.LayoutRes;
import app.res.ViewIds;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * View that displays icons and labels for a set of system apps that may be able to handle some
 * content. The layout is a grid of items. Icons and labels are pulled from the installed apps using
 * a PackageManager. Each icon and label is wrapped in a ResolvedTarget that also holds the
 * ResolveInfo used to generate the icon/label.
 */
@SuppressLint("ViewConstructor")
public class IntentPickerSheet extends FrameLayout {

  protected final Intent intent; //The intent.
  protected final TextView titleView; //The title
  protected final GridView gridView; //The actual sheet.
  protected IntentAdapter adapter; //The adapter.
  /**
   * Extra items skip the filter but are still sorted with the queried matches. They are read only
   * when the view attaches.
   */
  protected final List<ResolvedTarget> extraItems = new ArrayList<>();
  /**
   * The filter and comparator are read when the adapter is built on attach. Changing them later
   * takes effect on the next attach.
   */
  protected TargetFilter filter = new AcceptAllFilter();
  protected Comparator<ResolvedTarget> comparator = new LabelComparator();
  /**
   * Column width is in dp; onMeasure scales it by screen density.
   */
  private int columnWidth = 100;

  public IntentPickerSheet(Context context, Intent intent, String title,
      final OnTargetSelectedListener listener) {
    super(context);

    this.intent = intent;

    // The layout must be inflated into this view before the findViewById calls below.
    inflate(context, LayoutRes.layout_intent_picker, this);

    gridView = (GridView) findViewById(ViewIds.grid);
    titleView = (TextView) findViewById(ViewIds.title);
    titleView.setText(title);

    //Listen for intent selection.
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter is created on attach, and clicks arrive only while the view is attached.
        listener.onTargetSelected(adapter.getItem(i));
      }
    });

    //Drop shadow, 16dp
    ViewCompat.setElevation(this, DensityUtils.dpToPx(16f, getContext().getResources()));
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The adapter is rebuilt on every attach, which queries the PackageManager again, so apps
    // installed since the last attach appear.
    adapter = new IntentAdapter(getContext(), intent, extraItems);
    gridView.setAdapter(adapter);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    //Cancel any pending image loads.
    for (ResolvedTarget item : adapter.items) {
      if (item.loadTask != null) {
        item.loadTask.cancel(true);
        item.loadTask = null;
      }
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int size = MeasureSpec.getSize(widthMeasureSpec);
    float scale = getResources().getDisplayMetrics().density;
    int sheetDefaultWidth =
        getResources().getDimensionPixelSize(Dimen.bottomsheet_default_sheet_width);

    //Force the number of columns.
    gridView.setNumColumns((int) (size / (columnWidth * scale)));

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The provider holds a fixed size, so it is replaced on every size change.
      setOutlineProvider(new RectOutlineProvider(w, h));
    }
  }

  /**
   * This adapter will query the PackageManager for all installed packages that can handle an given
   * intent and wrap them in a ResolvedTarget. Internally it manages loading through of any icons
   * necessary when fetching them.
   */
  private class IntentAdapter extends BaseAdapter {

    final List<ResolvedTarget> items;
    final LayoutInflater inflater;
    private PackageManager packageManager;

    public IntentAdapter(Context context, Intent intent, List<ResolvedTarget> items) {

      inflater = LayoutInflater.from(context);

      packageManager = context.getPackageManager();

      final List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, 0);

      // Capacity covers both the matches and the extra items, so the list does not grow while it
      // is filled.
      this.items = new ArrayList<>(matches.size() + items.size());

      //Add the extra items to our list.
      this.items.addAll(items);

      //Build the list of items by looking for tools to respond to the give intent.
      for (ResolveInfo resolveInfo : matches) {
        ComponentName componentName =
            new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

        ResolvedTarget item = new ResolvedTarget(resolveInfo, resolveInfo.loadLabel(packageManager),
            componentName);

        if (filter.accept(item)) {
          this.items.add(item);
        }
      }

      //Order the items using the comparator.
      Collections.sort(this.items, comparator);
    }

    @Override public int getCount() {
      return items.size();
    }

    @Override public ResolvedTarget getItem(int i) {
      return items.get(i);
    }

    @Override public long getItemId(int i) {
      // The id comes from the component's hash, so two targets for the same component share an id.
      return items.get(i).component.hashCode();
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
      ViewHolder holder;

      if (view == null) {

        //Inflate and setup holder.
        view = inflater.inflate(LayoutRes.widget_intent_picker_item, viewGroup, false);
        holder = new ViewHolder(view);
        view.setTag(holder);
      } else {

        //Reuse holder.
        holder = (ViewHolder) view.getTag();
      }

      final ResolvedTarget target = items.get(i);
      holder.target = target;

      //Kill any current icon loading task?
      if (target.loadTask != null) {
        target.loadTask.cancel(true);
        target.loadTask = null;
      }

      //Load in the icon. If needed, it will be done in a background task.
      Drawable icon = target.icon;
      if (icon != null) {

        //Apply the icon now.
        holder.icon.setImageDrawable(icon);
      } else {

        //Use default icon until a background task provides one.
        holder.icon.setImageDrawable(getResources().getDrawable(Color2.utils_divider));

        // Captured as final so the anonymous task can reach the holder.
        final ViewHolder finalHolder = holder;
        //Fetch the real icon and set it.
        target.loadTask = new AsyncTask<Void, Void, Drawable>() {
          @Override protected Drawable doInBackground(Void... voids) {
            return target.info.loadIcon(packageManager);
          }

          @Override protected void onPostExecute(Drawable drawable) {
            // Caching the icon on the target lets later binds skip loading.
            target.icon = drawable;

            //We are done with the load task, allow it to be GC'd
            target.loadTask = null;

            //Swap in fetched icon if the holder still shows this target.
            if (finalHolder.target == target) {
              finalHolder.icon.setImageDrawable(drawable);
            }
          }
        };
        // execute() uses AsyncTask's serial executor, so icons load one at a time.
        target.loadTask.execute();
      }

      //Apply the label as well.
      holder.label.setText(target.label);

      return view;
    }

    /**
     * Basic view holder pattern.
     */
    class ViewHolder {
      final ImageView icon;
      final TextView label;
      ResolvedTarget target;

      ViewHolder(View view) {
        icon = (ImageView) view.findViewById(ViewIds.icon);
        label = (TextView) view.findViewById(ViewIds.label);
      }
    }
  }

  /**
   * A black box that encapsulates a label/icon concept. Internally it tracks loading the icon using
   * an AsyncTask.
   */
  public static class ResolvedTarget {

    final String label;
    final ComponentName component;
    Drawable icon;
    private AsyncTask<Void, Void, Drawable> loadTask;
    final ResolveInfo info;

    ResolvedTarget(ResolveInfo info, CharSequence label, ComponentName component) {
      this.info = info;
      // Stored as a String so sorting compares plain strings. The label passed in must not be
      // null.
      this.label = label.toString();
      this.component = component;
    }

    /**
     * Copies the given intent and points it at this target's component, so it launches that
     * activity directly.
     */
    public Intent createIntent(Intent intent) {
      Intent newIntent = new Intent(intent);
      newIntent.setComponent(component);
      return newIntent;
    }
  }

  /**
   * Users of this can add an additional filter that will trim some entries from the list.
   */
  public interface TargetFilter {
    boolean accept(ResolvedTarget target);
  }

  private class AcceptAllFilter implements TargetFilter {
    @Override public boolean accept(ResolvedTarget target) {
      return true;
    }
  }

  /**
   * Default comparator that sorts ResolvedTarget via the cached label
   */
  private class LabelComparator implements Comparator<ResolvedTarget> {
    @Override public int compare(ResolvedTarget lhs, ResolvedTarget rhs) {
      // String compareTo is case-sensitive, so "Zoo" sorts before "apple".
      return lhs.label.compareTo(rhs.label);
    }
  }

  /**
   * Defines the callback when user selects an item in the sheet.
   */
  public interface OnTargetSelectedListener {
    void onTargetSelected(ResolvedTarget target);
  }

  /**
   * Rectangular outline matching the view size, used for the elevation shadow.
   */
  @TargetApi(21) static class RectOutlineProvider extends ViewOutlineProvider {
    int width, height;

    RectOutlineProvider(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override public void getOutline(View view, Outline outline) {
      outline.setRect(0, 0, width, height);
    }
  }
}
