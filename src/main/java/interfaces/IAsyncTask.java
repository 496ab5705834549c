/*
 * Callbacks for an async task's life: start, progress, an Object result or a Volley error.
 */
package interfaces;

import com.android.volley.VolleyError;

public interface IAsyncTask
{
    public void OnPostExecute(Object obj);
    public void OnPreExecute();
    public void OnPostErrorExecute(VolleyError error);
    public void onProgressUpdate(int progress);
}
