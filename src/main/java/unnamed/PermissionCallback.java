package unnamed;

import java.util.List;

/**
 * 权限请求回调接口
 */
public interface PermissionCallback {
    /**
     * 权限请求完成回调
     *
     * @param requester     权限请求实例
     * @param deniedList    被拒绝的权限列表
     * @param isAllGranted  是否所有权限都已授予，true 表示全部授予，false 表示部分或全部被拒绝
     */
    void onPermissionResult(PermissionRequest requester, List<String> deniedList, boolean isAllGranted);
}
