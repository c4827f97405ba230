/*
 * Holds one observable id, so the pages of the activity share a selection without referencing each
 * other.
 */
package app.edit.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The resource id selected on the cutout's category pages, shared by every page of the activity.
 */
class ResourceViewModel : ViewModel() {
    val selectedId = MutableLiveData<String>()
}
