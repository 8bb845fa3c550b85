/*
 * A server answer whose payload is userTodoList, inside CommonResponse's result and message.
 */
package cc.garbelix.response;

import java.util.List;

public class TodoResponse extends CommonResponse {
    private List<Todo> userTodoList;

    public List<Todo> getUserTodoList() {
        return userTodoList;
    }
}
