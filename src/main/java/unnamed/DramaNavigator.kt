/*
 * Opens the drama detail screen for a result and hands it a bean whose index tells which episode
 * to start from.
 */
package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import com.obraren.game.commongamenew.ServiceConstant
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.data.DramaBean

object DramaNavigator {
    /**
     * 打开短剧详情, 从第 index 集播放 (集数随剧集数据传入)
     */
    fun openDetail(fragment: Fragment, requestCode: Int, drama: DramaBean, source: String, index: Int) {
        // The index is set on the bean that DramaBean.copy returns, and that bean is the one put
        // into the intent.
        val bean = DramaBean.copy(drama).apply { this.index = index }
        val intent = Intent(fragment.requireContext(), DramaDetailActivity::class.java)
        intent.putExtra(ServiceConstant.decode(""), source)
        intent.putExtra(ServiceConstant.decode(""), bean)
        // The result comes back to this fragment's onActivityResult with requestCode;
        // requireContext above throws if the fragment is not attached.
        fragment.startActivityForResult(intent, requestCode)
    }
}
