package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.journeyapps.barcodescanner.ScanContract;

/**
 * The screens' result contracts. Kind 0 asks for several permissions at once (String[] in, map of
 * permission to granted out); kind 3 opens the QR scanner (ScanOptions in, ScanIntentResult out).
 */
public final class ResultContract extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract contract;

    public ResultContract(int kind) {
        this.contract = kind == 0 ? new ActivityResultContracts.RequestMultiplePermissions() : new ScanContract();
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    /**
     * Permissions that are all granted already are answered at once, without asking.
     */
    @Override
    public final SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return contract.getSynchronousResult(context, input);
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }
}
