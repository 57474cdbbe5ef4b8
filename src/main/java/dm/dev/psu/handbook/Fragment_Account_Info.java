/*
 * Shows the signed-in user's full name from AccountManager and offers a sign-out button.
 * Confirming sign-out in a dialog clears the "config" shared preferences and swaps this screen for
 * Fragment_LogIn in frag_container.
 */
package dm.dev.psu.handbook;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dm.dev.psu.helpers.AccountManager;

public class Fragment_Account_Info extends Fragment implements View.OnClickListener{

    private TextView tvFio = null;

    private Button bExit = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Присвоение форме макета
        final View v = inflater.inflate(R.layout.fragment_account_info, container, false);
        // Вывод ФИО пользователя и кнопка выхода
        tvFio   = (TextView) v.findViewById(R.id.tv_fio);
        // The name is the "fio" item that Fragment_LogIn stores after a successful login.
        tvFio.setText(AccountManager.getItem("fio"));

        bExit = (Button) v.findViewById(R.id.b_account_exit);

        bExit.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v){
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.no_user)
                .setTitle("Смена пользователя")
                .setMessage("Выйти из аккаунта?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear() removes every key in the "config" preferences file, and commit()
                        // writes that synchronously before the login screen is created.
                        getActivity().getSharedPreferences("config",Context.MODE_PRIVATE).edit().clear().commit();
                        Fragment newFragment = new Fragment_LogIn();
                        // No addToBackStack here, so Back does not return to this account screen
                        // after sign-out.
                        getFragmentManager().beginTransaction() .replace(R.id.frag_container,
                                newFragment).commit();
                    }
                })
                .setNegativeButton("Нет", null)
                .show();

    }

}
