/*
 * Sends plate edits for a circle, identified by gid, to the remote circle repository and tells
 * EditPlatesActivity when each one succeeds. Sorting, renaming and deleting are independent calls
 * with no shared state. Each one builds its body with RequestBodyHelper and reports success
 * through a view method.
 */
package com.welmeto.app.ui.activity.presenter

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.EditPlatesActivity

class EditPlatesPresenter :
    BasePresenter<EditPlatesActivity>() {
    fun updatePlateSort(gid: Int, plateList: ArrayList<PlateSettingB>?) {
        // Plate ids go out as strings in list order, and the Gson-then-JsonParser round trip turns
        // them into a JSON array element rather than a quoted string: ids 3 and 7 become
        // ["3","7"]. A null list serializes to null and reaches the body as a JSON null.
        RepositoryFactory.remote().circle()
            .updatePlateSort(
                RequestBodyHelper().addRaw(
                    "gid",
                    gid
                ).addRaw("plateIds", JsonParser().parse(
                    Gson().toJson(plateList?.map { it.plateId.toString() })
                )).builder()
            ).subscribe(object : OnRequestObserver<String?>() {
                override fun onSucceed(result: String?): Boolean {
                    mView?.updatePlateListData()
                    return true
                }
            })
    }

    fun changePlateName(gid: Int, plateId: Int, input: String) {
        RepositoryFactory.remote().circle()
            .changePlateName(
                RequestBodyHelper().addRaw("gid", gid).addRaw("plateId", plateId.toString())
                    .addRaw("name", input.toString()).builder()
            )
            .subscribe(object : OnRequestObserver<String?>(mView) {
                override fun onSucceed(result: String?): Boolean {
                    mView?.updatePlateName(plateId, input)
                    return true
                }
            })
    }

    //删除板块
    fun deletePlate(gid: Int, plateId: Int, type: Int) {
        RepositoryFactory.remote().circle()
            .deletePlate(
                RequestBodyHelper()
                    .addRaw("gid", gid)
                    .addRaw("plateId", plateId.toString())
                    .addRaw("type", type.toString())
                    .builder()
            )
            .subscribe(object : OnRequestObserver<String?>(mView) {
                override fun onSucceed(result: String?): Boolean {
                    // The view gets back the plateId it asked to delete, so it can drop that entry
                    // locally.
                    mView?.deleteSuccess(plateId)
                    return true
                }
            })
    }

}
