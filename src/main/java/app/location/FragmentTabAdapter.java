package app.location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.v_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by two parallel lists; a fragment and its tab title share the same index,
 * so both lists must only grow together through addFragment.
 */
public class FragmentTabAdapter extends v_2 {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(n_2 fm) {
        super(fm);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence e(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment p(int position) {
        return fragments.get(position);
    }

    /**
     * Adds the fragment and its title at the same index; calling after the adapter is attached
     * does not notify it here.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
