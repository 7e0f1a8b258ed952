package landero.callback;

/**
 * Lets a screen handle the back key before the default handling runs.
 */
public interface OnBackHandler {
    /**
     * 处理返回键逻辑
     *
     * @return 处理完返回键逻辑后,是否要消费掉返回事件,
     * true 直接消费不走后续处理
     * false 进行后续方法处理
     */
    boolean onBackPressed();
}
