package com.galberio.venddroid.activity.base;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.core.ColumnDescription;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.component.Component;
import com.galberio.venddroid.model.Customer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A list screen driven by a QueryManager: the selldroidlist layout with a top panel (sortable
 * headers with arrows), the list, and a bottom panel (filters). Components (like-filters,
 * restrictors and the manager itself) keep their state across the activity being recreated.
 * 
 * A row tap calls returnResult when the screen was started with a non-zero int extra
 * "com.galberio.venddroid.purpose" (picking a value), otherwise showInfo. A long press calls
 * showInfoLong and then opens the context menu, if the screen builds one.
 * 
 * @param <C> columns of the listed table
 */
public abstract class SellDroidDictActivity<C extends ColumnDescription<C>> extends ListActivity
		implements QueryManager.OnChangeQueryListener {

	/**
	 * Extra work done when an IdRestrictor is switched on or off (e.g. recolouring its toggle).
	 */
	public interface ExtraAction {
		void action(boolean selected);
	}

	protected QueryManager<C> myManager;

	private final List<Component> components = new ArrayList<Component>();

	private TopPanel mTopPanel;

	/**
	 * Sets the list layout and makes manager the source of the list; this activity is told of
	 * every new cursor through onChangeQuery. The first query is left to the subclass
	 * (myManager.update()).
	 */
	protected void onCreate(Bundle savedInstanceState, QueryManager<C> manager) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selldroidlist);
		myManager = manager;
		myManager.setListener(this);
		components.add(myManager);

		ListView list = getListView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getIntent().getIntExtra("com.galberio.venddroid.purpose", 0) != 0) {
					returnResult(parent, view, position, id);
				} else {
					showInfo(parent, view, position, id);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showInfoLong(parent, view, position, id);
				// Not consumed, so the list goes on to open the context menu.
				return false;
			}
		});
		registerForContextMenu(list);
	}

	@Override
	public abstract void onChangeQuery(Cursor newCursor);

	/**
	 * Row tap when the screen was started to pick a value.
	 */
	protected abstract void returnResult(AdapterView<?> parent, View view, int position, long id);

	/**
	 * Row tap when browsing.
	 */
	protected abstract void showInfo(AdapterView<?> parent, View view, int position, long id);

	/**
	 * Row long press; the context menu opens after it.
	 */
	protected abstract void showInfoLong(AdapterView<?> parent, View view, int position, long id);

	/**
	 * Called when the sorting changes (a header tap, or a subclass calling it after setting a
	 * strategy); shows the arrow of the new sorting. Overrides call super.
	 */
	protected void onSortingStrategyChanged(SortingStrategy<C> newSorting) {
		updateArrows();
	}

	/**
	 * Puts the panel's layout into the top container, replacing any earlier panel.
	 */
	protected void setTopPanel(TopPanel panel) {
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		top.removeAllViews();
		getLayoutInflater().inflate(panel.layout, top);
		mTopPanel = panel;
		for (int i = 0; i < panel.headerIds.length; i++) {
			View header = top.findViewById(panel.headerIds[i]);
			if (header != null) {
				header.setOnClickListener(panel.new HeaderClick(i));
			}
		}
		updateArrows();
	}

	/**
	 * Puts the given layout into the bottom container, replacing any earlier panel.
	 */
	protected void setBottomPanel(int layout) {
		LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.removeAllViews();
		getLayoutInflater().inflate(layout, bottom);
	}

	/**
	 * Adds a component whose state is saved with the activity and restored by loadComponentsState.
	 */
	protected void registerComponent(Component component) {
		components.add(component);
	}

	/**
	 * Restores the state of myManager and of the registered components from the saved state.
	 * 
	 * @param savedInstanceState the bundle onCreate got, can be null (nothing is restored)
	 */
	protected void loadComponentsState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		for (Component c : components) {
			c.restoreState(savedInstanceState);
		}
		updateArrows();
	}

	/**
	 * Mails a generated document (its "Wyślij" item) to the customer through the chooser.
	 */
	protected void mailDocument(Customer customer, File pdf) {
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.setType("message/rfc822");
		mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{customer.getEmail()});
		mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
		startActivity(Intent.createChooser(mIntent, "Wybierz aplikacje."));
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (Component c : components) {
			c.saveState(outState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myManager != null) {
			myManager.wake();
		}
	}

	@Override
	protected void onPause() {
		if (myManager != null) {
			myManager.suspend();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myManager != null) {
			myManager.close();
		}
		super.onDestroy();
	}

	/**
	 * Shows the up arrow at the header whose first (ascending) strategy is the current one, the
	 * down arrow at the header whose second strategy is, and hides the others.
	 */
	private void updateArrows() {
		if (mTopPanel == null || myManager == null) {
			return;
		}
		SortingStrategy<C> current = myManager.getSortingStrategy();
		for (int i = 0; i < mTopPanel.arrowIds.length; i++) {
			View v = findViewById(mTopPanel.arrowIds[i]);
			if (!(v instanceof ImageView)) {
				continue;
			}
			ImageView arrow = (ImageView) v;
			Pair<SortingStrategy<C>, SortingStrategy<C>> pair = i < mTopPanel.strategies.size()
					? mTopPanel.strategies.get(i) : null;
			if (pair != null && current.equals(pair.first)) {
				arrow.setImageResource(R.drawable.smallarrowup);
				arrow.setVisibility(View.VISIBLE);
			} else if (pair != null && current.equals(pair.second)) {
				arrow.setImageResource(R.drawable.smallarrowdown);
				arrow.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Header of the list: a layout whose header views sort the list. A tap on header i sorts by the
	 * first strategy of pair i, or by its second one when the first is already in use (ascending /
	 * descending); arrow i shows which.
	 */
	public class TopPanel {
		private final int layout;
		private final int[] headerIds;
		private final ArrayList<Pair<SortingStrategy<C>, SortingStrategy<C>>> strategies;
		private final int[] arrowIds;

		/**
		 * @param layout layout of the panel
		 * @param headerIds views in it that sort when tapped
		 * @param strategies for each header its (ascending, descending) pair
		 * @param arrowIds for each header its arrow ImageView
		 */
		public TopPanel(int layout, int[] headerIds,
				ArrayList<Pair<SortingStrategy<C>, SortingStrategy<C>>> strategies, int[] arrowIds) {
			this.layout = layout;
			this.headerIds = headerIds;
			this.strategies = strategies;
			this.arrowIds = arrowIds;
		}

		private class HeaderClick implements View.OnClickListener {
			private final int index;

			HeaderClick(int index) {
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				Pair<SortingStrategy<C>, SortingStrategy<C>> pair = strategies.get(index);
				SortingStrategy<C> next = myManager.getSortingStrategy().equals(pair.first)
						? pair.second : pair.first;
				myManager.setSortingStrategy(next);
				onSortingStrategyChanged(next);
				myManager.update();
			}
		}
	}

	/**
	 * Filters the list by the text typed into an EditText: rows whose column is LIKE the text.
	 * Each change of the text runs the query again. Its text and column are kept under the key.
	 */
	public class LikeTextEditor extends Component {
		private final String key;
		private C column;
		private final EditText edit;
		/** Set while restoreState fills the field, so that no query runs then. */
		private boolean restoring;

		public LikeTextEditor(String key, C column, int editTextId) {
			this.key = key;
			this.column = column;
			edit = (EditText) findViewById(editTextId);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (restoring) {
						return;
					}
					myManager.setLikeValue(LikeTextEditor.this.column, s.toString());
					myManager.update();
				}
			});
		}

		/**
		 * Moves the filter to another column, keeping the typed text; hint is shown in the empty
		 * field. The query is not run here.
		 */
		public void changeColumn(C newColumn, String hint) {
			String text = edit.getText().toString();
			myManager.clearLikeValue(column);
			column = newColumn;
			myManager.setLikeValue(column, text);
			edit.setHint(hint);
		}

		@Override
		public void saveState(Bundle out) {
			out.putString(key, edit.getText().toString());
			out.putString(key + ".column", column.toString());
		}

		@Override
		public void restoreState(Bundle in) {
			if (in == null) {
				return;
			}
			String col = in.getString(key + ".column");
			if (col != null) {
				column = column.getForName(col);
			}
			String text = in.getString(key);
			if (text != null) {
				restoring = true;
				edit.setText(text);
				restoring = false;
				myManager.setLikeValue(column, text);
			}
		}
	}

	/**
	 * A toggle view that limits the list by an IdsRestrictor: a tap switches the restriction on or
	 * off, runs the extra action and the query again. The on/off state is kept under the key.
	 */
	public class IdRestrictor extends Component {
		private final String key;
		private final QueryManager.IdsRestrictor restrictor;
		private final ExtraAction extraAction;
		private boolean selected;

		public IdRestrictor(String key, int toggleViewId, QueryManager.IdsRestrictor restrictor,
				ExtraAction extraAction) {
			this.key = key;
			this.restrictor = restrictor;
			this.extraAction = extraAction;
			findViewById(toggleViewId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = !selected;
					apply();
					myManager.update();
				}
			});
		}

		private void apply() {
			myManager.setRestrictor(selected ? restrictor : null);
			extraAction.action(selected);
		}

		@Override
		public void saveState(Bundle out) {
			out.putBoolean(key, selected);
		}

		@Override
		public void restoreState(Bundle in) {
			if (in != null && in.containsKey(key)) {
				selected = in.getBoolean(key);
				apply();
			}
		}
	}
}
