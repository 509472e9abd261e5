package dataloader

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job

/**
 * A page's data loader: [load] hands it the LiveData that the page observes, and the loader posts
 * its result there, the data on success or a [Failure]. [cancel] stops the loads still running.
 */
abstract class BaseDataLoader {
    private val jobs = mutableListOf<Job>()
    private var liveData: MutableLiveData<Any>? = null

    /** What a failed load posts. */
    class Failure(val error: Any?)

    fun load(liveData: MutableLiveData<Any>) {
        this.liveData = liveData
        loadData(liveData)
    }

    abstract fun loadData(liveData: MutableLiveData<Any>)

    @Synchronized
    fun addJob(job: Job) {
        jobs.removeAll { !it.isActive }
        jobs.add(job)
    }

    fun postSuccess(data: Any?) {
        liveData?.postValue(data)
    }

    fun postFailure(error: Any?) {
        liveData?.postValue(Failure(error))
    }

    @Synchronized
    fun cancel() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }
}
