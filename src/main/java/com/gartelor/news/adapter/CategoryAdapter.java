/*
 * Flattens a list of categories into one sectioned list: each category gives a title row followed
 * by the rows of its own TwoCategoryAdapter, and subclasses draw the title rows through
 * getTitleView. Every position-based method walks the sections in order, subtracting each
 * section's size (child count plus one) until the position falls inside one. The nested filter
 * searches item titles on a worker thread. publishResults then rebuilds each matched category's
 * child adapter with only its matched items and moves the rest into visibleCategories. needCheck
 * and checkState, set only by publishResults, choose among three layouts: the full one, matched
 * sections followed by title-only rows, or title-only rows when nothing matched.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.gartelor.news.data.BaokanContentData;
import com.gartelor.news.data.BaokanTatal;
import com.gartelor.news.data.Category;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class CategoryAdapter extends BaseAdapter implements FileFilter {
	/**
	 * Every section in the order addCategory added it; the unfiltered layout and getsearchIndex
	 * both follow this order.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * After a filter, this holds the categories without a match, in their original order; getView
	 * and getItem show them as title rows after the matched sections.
	 */
	private List<Category> visibleCategories = new ArrayList<Category>();
	ArrayFilter mFilter;
	private Pattern pattern;
	private String lastPrefix; 
	/**
	 * Categories returned by the last filter, each holding a child adapter rebuilt by
	 * publishResults; read in place of categories once needCheck is set.
	 */
	private ArrayList<Category> newValues =new ArrayList<Category>();

	private Context context;
	private List<Category> matchedCategories = new ArrayList<Category>();
	/**
	 * False until the first publishResults with non-empty text; a later empty search leaves it
	 * true and relies on newValues then holding every category.
	 */
	private Boolean needCheck=false;
	/**
	 * A means matched sections followed by unmatched titles; B means nothing matched, so each row
	 * is a category title picked by index. Only read while needCheck is true.
	 */
	private String checkState;
	private List<BaokanContentData> baokans = new ArrayList<BaokanContentData>();
	private Set<Integer> selectedIds = new HashSet<Integer>();
	private List<BaokanTatal> matchedItems = new ArrayList<BaokanTatal>();
	public CategoryAdapter(Context c) {
		context = c;
	}
	/**
	 * The child adapter supplies the section's item rows, and items is the list the filter
	 * searches.
	 */
	public void addCategory(String category, TwoCategoryAdapter adapter, List<BaokanContentData> items) {
		categories.add(new Category(category, adapter, items));
	}
	
	@Override
	public int getCount() {
		int total = 0;
		if(needCheck){
			for (Category category : newValues)
			total += category.getmAdapter().getCount() + 1;
			// Each unmatched category adds one title row. Example: three categories, one matched
			// with two items, gives 3 + 3 - 1 = 5 rows.
			total = categories.size()+total-newValues.size();
		}else{
			for (Category category : categories)
				total += category.getmAdapter().getCount() + 1;
		}

		return total;
	}
	@Override
	public Object getItem(int position) {
		// Same section walk as getView, over the filtered sections; a title row returns the
		// Category itself, and null comes back past the last row.
		if(needCheck){
			for (Category newCategory:newValues) {
				if(position == 0)
					return newCategory;
				int size = newCategory.getmAdapter().getCount() + 1;
				if (position < size)
					return newCategory.getmAdapter().getItem(position - 1);

				position -= size;
			}
			// Unmatched categories follow as bare title rows, as getView draws them.
			if (position < visibleCategories.size())
				return visibleCategories.get(position);
		}else{
			for (Category category : categories) {
				if (position == 0)
					return category;
				int size = category.getmAdapter().getCount() + 1;
				if (position < size)
					return category.getmAdapter().getItem(
							position - 1);

				position -= size;
			}
		}
		

		return null;
	}
	@Override
	public long getItemId(int position) {
		if (needCheck){
			// Rows past the matched sections are unmatched title rows and get id 0, as do section
			// title rows below.
			int matchedRows=0;
			for (Category category:newValues) {
				matchedRows +=category.getmAdapter().getCount() + 1;
			}
			if(position>=matchedRows){
				return 0;
			}else{
				for (Category category:newValues) {
					if (position == 0)
						return position;

					int size = category.getmAdapter().getCount() + 1;
					if (position < size)
						return category.getmAdapter().getItemId(position - 1);

					position -= size;
				}
			}

		}
		else{
			for (Category category : categories) {
				if (position == 0)
					return position;

				int size = category.getmAdapter().getCount() + 1;
				if (position < size)
					return category.getmAdapter().getItemId(position - 1);

				position -= size;
			}
		}

		// Reached only when position lies past the last row.
		return -2;
	}

	/**
	 * Finds the section holding the flat position and asks its child adapter to addNewData at the
	 * row inside that section; a title row passes -1.
	 */
	public void oneAddNewData(int position ) {
		// After any filter with at least one result, including a cleared search, the filtered
		// sections are walked instead of categories.
		if(newValues.size()!=0){
			for (Category category:newValues) {

				int size = category.getmAdapter().getCount() + 1;
				if (position < size) {
					// Sections before the hit leave position at or above their size, and after the
					// hit position is negative, so only one child is called. Example: sizes 3 and
					// 4, position 5: the first section is skipped, position becomes 2, and the
					// second child gets row 1.
					if (position >= 0) {
						category.getmAdapter().addNewData(position - 1);

						notifyDataSetChanged();
					}

				}
				position -= size;

			}


		}else{
			for (Category category:categories) {

				int size = category.getmAdapter().getCount() + 1;
				if (position < size) {
					if (position >= 0) {
						category.getmAdapter().addNewData(position - 1);

						notifyDataSetChanged();
					}

				}
				position -= size;

			}

		}
	}

	/**
	 * Counts in the unfiltered layout, so the result is the flat row of that title. Example: with
	 * sections of 2 and 3 items, the second title is at 3. index_title must not be null.
	 */
	public int getsearchIndex(String index_title) {// 与输入标题一致的栏目所在位置
		int titlePosition=0;
		int index;
		for(int i=0;i<categories.size();i++){
			Category category = categories.get(i);
			String title = category.getmTitle();
			if(index_title.equals(title)){
				index=titlePosition;
				return index;
			}
			titlePosition +=category.getmAdapter().getCount() + 1;

		}
		index=-1;
		return index;// 没有搜索到

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// In filtered mode checkState is always set, because publishResults assigns it whenever it
		// sets needCheck.
		if(needCheck){
			int matchedRows=0;
			for (Category category:newValues) {
				matchedRows +=category.getmAdapter().getCount() + 1;
			}
			
			if(checkState.equals("A")){
				int categoryIndex = 0;
				if(position>=matchedRows){
					// 未匹配的栏目排在匹配结果之后,只显示标题
					String title = visibleCategories.get(position-matchedRows).getmTitle();
					// categoryIndex is still 0 here, so every unmatched title row is drawn with
					// index 0.
					return getTitleView(title, categoryIndex++, convertView, parent);
				}else{
					for (Category category : newValues) {
						if (position == 0){
							// A matched section's title gets that section's index among the
							// matched sections.
							return getTitleView(category.getmTitle(), categoryIndex++, convertView, parent);
						}
						int size = category.getmAdapter().getCount() + 1;
						if (position < size)
							return category.getmAdapter().getView(position - 1, convertView, parent);

						position -= size;
						categoryIndex++;
					}

				}
			}else{
				if(checkState.equals("B")){
					int categoryIndex = 0;
					// Drawing the last category's title switches the state back to A.
					if(position==(categories.size()-1)){
						checkState="A";
						String title =categories.get(position).getmTitle();
						return getTitleView(title, categoryIndex++, convertView, parent);
					}else{
						String title =categories.get(position).getmTitle();
						return getTitleView(title, categoryIndex++, convertView, parent);
					}
				}

			}
		}else{
			int categoryIndex = 0;
			
			for (Category category : categories) {
				if (position == 0){
					
					category.getContents();
					
					return getTitleView(category.getmTitle(), categoryIndex++, convertView, parent);
				}

				int size = category.getmAdapter().getCount() + 1;
				if (position < size)
					return category.getmAdapter().getView(position - 1, convertView, parent);
				// otherwise jump into next section
				position -= size;
				categoryIndex++;
			}
		}
		return null;
	}

	/**
	 * Subclasses build the title row; index is the section's place in the list being walked.
	 */
	protected abstract View getTitleView(String title, int index, View convertView, ViewGroup parent);

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}


	/**
	 * A null argument leaves no pattern, and performFiltering then matches no item.
	 */
	public void setHightLight(String h) {
		if (h != null) {
			pattern = Pattern.compile(Pattern.quote(h));
		} else {
			pattern = null;
		}
	}

	private class ArrayFilter extends Filter {
		String buffer;
		/** Carries a search's matched items with its categories to publishResults. */
		private class MatchResults extends FilterResults {
			List<BaokanTatal> matchedItems;
		}
		ArrayFilter() {
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Initiate our results object
			MatchResults results = new MatchResults();
			// Built here on the worker thread; publishResults hands them to getCount and getView.
			ArrayList<Category> newValues = new ArrayList<Category>();
			List<BaokanTatal> matchedItems = new ArrayList<BaokanTatal>();

			lastPrefix = (String) prefix;
			// No prefix is sent to filter by so we're going to send back the
			// original array
			
			if (prefix == null || prefix.length() == 0) {// edittext为空 默认显示
				// 还原所有数据
				buffer ="";
				
				// newValues becomes a copy of categories in the same order, which publishResults
				// relies on when it pairs newValues.get(i) with categories.get(i). needCheck stays
				// set, and with every category present in state A getCount gives the unfiltered
				// total.
				newValues = new ArrayList<Category>(categories);
				results.values = newValues;
				results.count = newValues.size();
				setHightLight(null);
				
			}else{
				buffer = prefix.toString();
				// Only the text after the last comma is searched: "news,Gold" becomes "gold", and
				// a trailing comma leaves no pattern.
				String prefixString = prefix.toString().toLowerCase();
				String hightLight;
				if (prefixString.indexOf(",") != -1) {
					hightLight = prefixString.substring(prefixString
							.lastIndexOf(",") + 1);
					if (hightLight.length() == 0) {
						hightLight = null;
					}
				} else {
					hightLight = prefixString;
				}
				// The text is matched literally, so characters such as * or ( match themselves.
				// Both the text and the titles are lowercased before matching.
				setHightLight(hightLight);
				
				ArrayList<Category> values = new ArrayList<Category>(categories);
				final int count = values.size();
				int findCount = 0;
				
				for (int i = 0; i < count; i++) {
					List<BaokanContentData>  contents = values.get(i).getContents();
					
					for (int j = 0; j < contents.size(); j++) {
						String valueText = contents.get(j).getTitle();
						// Titles are trimmed and lowercased before matching, and a null title is
						// skipped.
						if (pattern != null && valueText != null
								&& pattern
								.matcher(valueText.trim().toLowerCase())
								.find()) {
							// Each matching item is recorded, but its category is added to
							// newValues only once, at its first match, so categories keep their
							// original order.
							if(newValues.size()!=0){
								BaokanTatal matchedItem = new BaokanTatal(values.get(i), contents.get(j));
								matchedItems.add(matchedItem);
								if(!newValues.contains(values.get(i))){
									
									newValues.add(values.get(i));
									findCount++;
								}								
							}else{
								BaokanTatal matchedItem = new BaokanTatal(values.get(i), contents.get(j));
								matchedItems.add(matchedItem);
								newValues.add(values.get(i));
								findCount++;
							}	
						}
					}
				}
				results.matchedItems = matchedItems;
				results.values = newValues;
				results.count = newValues.size();
			}			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; the state set below decides which layout getCount, getItem
			// and getView use.
			newValues = (ArrayList<Category>) results.values;
			matchedItems = ((MatchResults) results).matchedItems;
			// Empty text keeps needCheck as it was; no match sets state B; any match sets state A.
			if (constraint == null || constraint.length() == 0) {
				checkState="A";
			} else if (results.count == 0) {
				checkState="B";
				needCheck=true;
			}else{
				needCheck=true;
				checkState="A";
			}

			if(visibleCategories.size()!=0)
				visibleCategories.clear();
			if(matchedCategories.size()!=0)
				matchedCategories.clear();
			visibleCategories = new ArrayList<Category>(categories);


			List<Category> matched = (List<Category>) results.values;
			//获得搜索所对应的总栏目

			for (Category category : visibleCategories) {
				// Collects the categories that appear in the result, compared by identity.
				if (matched != null) {
					for (Category matchedCategory : matched) {
						if (category == matchedCategory)
							matchedCategories.add(matchedCategory);
					}
				}
			}
			if( constraint==null||constraint.length() == 0){

				// Every category gets a fresh child adapter over all its contents, restoring the
				// full sections.
				for(int i=0;i<newValues.size();i++){
					newValues.get(i).setmAdapter(null);

					newValues.get(i).setmAdapter(new TwoCategoryAdapter(context, categories.get(i).getContents()));
				}
			}else{
				for(int i=0;i<newValues.size();i++){
					newValues.get(i).setmAdapter(null);
					
					// baokans is emptied and refilled with the items matched within this category,
					// and the new child adapter is built over it.
					if(baokans.size()!=0){
						baokans.clear();
					}
					for(BaokanTatal matchedItem:matchedItems){
						if(newValues.get(i).getmTitle()==matchedItem.getCategory().getmTitle()){
							
							baokans.add(matchedItem.getBaokan());
						}
					}
					newValues.get(i).setmAdapter(new TwoCategoryAdapter(context, baokans));
				}
			}
			// What remains are the unmatched categories, in their original order.
			visibleCategories.removeAll(matchedCategories);
			// With no matched category the list is invalidated instead of changed.
			if (newValues.size() >0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();

		}
	}
}
