/*
 * The constructor receives a context but keeps no reference to it.
 */
package contextholder;

import android.content.Context;

public final class ContextHolder {
    
    public ContextHolder(Context context) {
        
    }
}
