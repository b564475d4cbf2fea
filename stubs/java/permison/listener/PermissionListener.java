// Stand-in for the permission helper library's PermissionListener: told whether the permissions
// asked for through PermissonUtil.checkPermission are held.
package permison.listener;

public interface PermissionListener {
    void havePermission();

    void requestPermissionFail();
}
