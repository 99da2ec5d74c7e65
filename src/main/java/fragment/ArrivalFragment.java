package fragment;

import androidx.fragment.app.Fragment;

public class ArrivalFragment extends Fragment {

    public void refresh() {
    }
}
