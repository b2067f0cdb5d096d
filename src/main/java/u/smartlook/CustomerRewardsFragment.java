// SHELL: to be written for real
package u.smartlook;

import androidx.fragment.app.Fragment;

public class CustomerRewardsFragment extends Fragment {
}
