package unnamed;

import java.util.ArrayList;

/** The envelope of every API answer and bundled JSON file: a status, a message and a list. */
public class ApiResponse<T> {

    private int status;
    private String message;
    private ArrayList<T> data;

    public ApiResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Only status 200 counts as success; any other code, including other 2xx codes, gives false.
     */
    public boolean isResultOk() {
        return status == 200;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }
}
