/*
 * Keeps a play queue of CompatMtv songs in the MTV table, ordered by ascending date, alongside a
 * static current song and an in-memory hot list used for random picks. insert, add and
 * saveOrUpdate stamp the date with the current time so new songs sort last. reorder moves a song
 * by giving it a date just below another song's. When playback moves on, pickNext or
 * replaceCurrent deletes the current row, records it with MtvHistoryHelper.addPlay and sets the
 * next song. Listeners learn of changes through EventBus messages.
 */
package cn.zenrevik.sing.tv.database;

import android.os.Message;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MtvQueue {
    private static CompatMtv current;
    private static List<CompatMtv> cache;

    public static CompatMtv getCurrent() {
        return current;
    }

    /**
     * A song without a date gets the current time, because nextAfterCurrent needs current's date
     * to find its place in the queue.
     */
    public static void setCurrent(CompatMtv current) {
        if (current == null) {
            MtvQueue.current = null;
        } else {
        	if(current.getDate() == null){
        		current.setDate(System.currentTimeMillis());
        	}
            MtvQueue.current = current;
        }
    }

    /**
     * Re-stamping the date moves the stored row to the end of the date order. Songs without an id
     * have no row to update and are skipped, and failures are ignored.
     */
    public static void touch(CompatMtv mtv) {
        try {
            if (mtv == null || mtv.getId() == null) {
                return;
            }
            mtv.setDate(System.currentTimeMillis());
            DaoManager.getMtvDao().update(mtv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true for null input and on success. The song is recorded as played only after its
     * row is deleted, and a failure in either step returns false.
     */
    public static boolean deleteEntry(CompatMtv entry) {
        try {
            if (entry == null) {
                return true;
            }
            DaoManager.getMtvDao().delete(entry);
            MtvHistoryHelper.addPlay(entry);
        } catch (Throwable ex) {
            Log2.error("greenDao", ex.getMessage());
            return false;
        }
        return true;
    }

    public static boolean remove(CompatMtv entry) {
        try {
            DaoManager.getMtvDao().delete(entry);
            notifyChanged();
            return true;
        } catch (Exception e) {
            Log2.logException(e);
            return false;
        }
    }

    public static void notifyChanged() {
        postChange(null);
    }

    /**
     * Listeners receive a Message with what 1001; obj carries the given song, or stays null for a
     * general change as sent by notifyChanged.
     */
    public static void postChange(CompatMtv data) {
        Message msg = new Message();
        msg.what = 1001;
        if (data != null) {
            msg.obj = data;
        }
        EventBus.getDefault().post(msg);
    }


    public static long count() {
        long count = 0;
        try {
            MtvDao dao = DaoManager.getMtvDao();
            count = dao.queryBuilder().count();
        } catch (Exception e) {
            Log2.logException(e);
        }
        return count;
    }

    public static List<CompatMtv> listPage(int page, int perpage) {
        List<CompatMtv> list = new ArrayList<CompatMtv>();
        try {
            MtvDao dao = DaoManager.getMtvDao();
            // Pages are 1-based: page 3 with perpage 10 gives offset 20 and returns the 21st to
            // 30th songs by date. On failure the list is empty.
            int offset = (page - 1) * perpage;
            list = dao.queryBuilder().offset(offset).orderAsc(MtvDao.Properties.Date).limit(perpage).list();
        } catch (Exception e) {
            Log2.logException(e);
        }
        return list;
    }

    public static List<CompatMtv> listAll() {
        List<CompatMtv> list = null;
        try {
            MtvDao dao = DaoManager.getMtvDao();
            // A failed query yields an empty list, so findLast can call size() on the result
            // directly.
            list = dao.queryBuilder().orderAsc(MtvDao.Properties.Date).list();
        } catch (Exception e) {
            list = new ArrayList<CompatMtv>();
            Log2.logException(e);
        }
        return list;
    }

    /**
     * Counts failed hot-list loads; a further load is started only while it is below 3.
     */
    private static int retryCount = 0;

    public static void loadCache() {
        if (cache == null) {
            // Loads the hot list only while cache is null. On success, cache becomes a new list
            // holding the returned songs; on error, loading starts again while retryCount allows
            // it.
            SingDataRepository.getHotMtvList(0, 150, "KTV").subscribe(


            	     new Action1<List<CompatMtv>>() {
            	       @Override
            	       public void call(List<CompatMtv> data) {
            	       	onListLoaded(data);
            	       }
            	
            	       public void onListLoaded(List<CompatMtv> data) {
            			   cache = new ArrayList<CompatMtv>();
            			   cache.clear();
            			   cache.addAll(data);
            	       }
            	     }, new Action1<Throwable>() {
            	       @Override
            	       public void call(Throwable t) {
            	       	onLoadError(t);
            	       }
            	
            	       public void onLoadError(Throwable t) {
            	       	if (retryCount < 3) {
            	       		loadCache();
            	       		retryCount++;
            			}
            	       }
            	     }
            	   );
        }
    }

    public static void replaceCurrent(final CompatMtv mtv) {
        rx.Observable.create(new rx.Observable.OnSubscribe<CompatMtv>() {
            @Override
            public void call(Subscriber<? super CompatMtv> subscriber) {
                // Runs on an io thread. The old current row is deleted before the change is
                // posted, and a failed delete is ignored so the switch still goes ahead.
                if (current != null) {
                    try {
                        DaoManager.getMtvDao().delete(current);
                    } catch (Exception ignore) {

                    }
                }
                MtvQueue.postChange(mtv);
                if (current != null) {
                    MtvHistoryHelper.addPlay(current);
                }
                List<CompatMtv> existed = null;
                // A song whose id already has a row becomes current without a new row; a song with
                // no id, or an id not in the table, is inserted instead.
                if (mtv.id != null) {
                    existed = DaoManager.getMtvDao().queryBuilder().where(MtvDao.Properties.Id.eq(mtv.getId())).list();
                }
                if (existed != null && existed.size() > 0) {
                    setCurrent(mtv);
                } else {
                    insert(mtv);
                    // insert stamps the copy with now, so it sorts last. findLast returns that
                    // stored copy with its generated id.
                    setCurrent(findLast());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private static CompatMtv findLast() {
        // Relies on listAll's ascending date order, so the last element is the most recently
        // stamped song; an empty queue gives null.
        List<CompatMtv> all = listAll();
        return all.size() > 0 ? all.get(all.size() - 1) : null;
    }

    private static boolean clearCurrent() {
        try {
            if (current != null) {
                DaoManager.getMtvDao().delete(current);
                MtvHistoryHelper.addPlay(current);
            }
            return true;
        } catch (Throwable ex) {
            Log2.error("greenDao", ex.getMessage());
        }
        return false;
    }

    public static CompatMtv pickNext(int chosenType) {
        CompatMtv next = null;
        try {
            // type 2 keeps the current song, type 0 takes the song after it
            if (count() > 0 && chosenType == 2) {
                return getCurrent();
            } else if (count() > 1) {
                switch (chosenType) {
                    case 0:
                        next = nextAfterCurrent();
                        break;
                    default:
                        next = null;
                        break;
                }
                clearCurrent();
                setCurrent(next);
            } else {
                // With at most one stored song, current is cleared if any row exists. A random
                // hot-list song then becomes current, or null when the cache is empty or not yet
                // loaded.
                if (count() > 0) {
                    clearCurrent();
                }
                next = randomPick();
                setCurrent(next);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Listeners are notified even after a caught exception, so they refresh after every
        // attempt other than the early type-2 return.
        notifyChanged();
        return next;
    }

    public static CompatMtv randomPick() {
        CompatMtv mtv = null;
        // Returns null until loadCache has filled a non-empty cache.
        if (cache != null && cache.size() > 0) {
            Random ran = new Random();
            int result = ran.nextInt(cache.size()) % cache.size();
            mtv = cache.get(result);
        }
        return mtv;
    }

    /**
     * Stamps the argument with the current time but inserts a copy, so the generated id is set on
     * the copy, not on the argument; findLast retrieves the stored row.
     */
    public static boolean insert(CompatMtv mtv) {
        boolean success = false;
        try {
            mtv.setDate(System.currentTimeMillis());
            CompatMtv e = new CompatMtv(mtv);
            DaoManager.getMtvDao().insert(e);
            success = true;
        } catch (Exception e) {
            Log2.error("list", e.getMessage());
        }
        return success;
    }

    /**
     * Same as insert but also notifies listeners, and logs the throwable.
     */
    public static boolean add(CompatMtv mtv) {
        boolean success = false;
        try {
            mtv.setDate(System.currentTimeMillis());
            CompatMtv e = new CompatMtv(mtv);
            DaoManager.getMtvDao().insert(e);
            notifyChanged();
            success = true;
        } catch (Exception e) {
            Log2.logThrowable("list", e);
        }
        return success;
    }

    /**
     * Queries on the calling thread and returns true whenever it completes; an insert failure is
     * only logged.
     */
    public static boolean saveOrUpdate(CompatMtv data) {
        List<CompatMtv> existed = null;
        if (data.id != null) {
            existed = DaoManager.getMtvDao().queryBuilder().where(MtvDao.Properties.Id.eq(data.getId())).list();
        }

        if (existed != null && existed.size() > 0) {
            setCurrent(data);
        } else {
            insert(data);
            setCurrent(findLast());
        }
        return true;
    }


    public static CompatMtv nextAfterCurrent() {
        CompatMtv next = null;
        // Returns null when there is no current song, current has no date, or fewer than two songs
        // are stored.
        if (current == null || current.getDate() == null) return next;
        try {
            List<CompatMtv> mtvs = listAll();
            if (mtvs == null || mtvs.size() <= 1) {
                return next;
            }
            boolean found = false;
            // Takes the first song dated later than current, wrapping to the first song when none
            // is later. For example, dates 10, 20 and 30 with current at 30 give the song at 10. A
            // stored song without a date throws, and the method then returns null.
            for (CompatMtv mtv : mtvs) {
                if (mtv.getDate() > current.getDate()) {
                    found = true;
                    next = mtv;
                    break;
                }
            }
            if (!found) {
                next = mtvs.get(0);
            }
            return next;
        } catch (Exception e) {
        }
        return next;
    }

    /**
     * 将指定歌曲前移：force 时排在当前歌曲之后，否则移至列表顶部
     *
     * @param mtv
     */
    public static void reorder(CompatMtv mtv, boolean force) {
        // With force, current's date drops by one and mtv takes current's old date. For example,
        // current at 500 moves to 499 and mtv gets 500, so mtv sorts right after current.
        if (force && current != null && current.getId() != null) {
            Long tempTime = current.getDate();
            current.setDate(tempTime - 1L);
            DaoManager.getMtvDao().update(current);
            mtv.setDate(tempTime);
        } else {
            // Without force, mtv gets a date one below the first song's, e.g. a first song at 100
            // gives 99, moving mtv to the top. With fewer than two songs the date is left as is,
            // but the row is still updated and listeners notified. If mtv is the very object
            // listed first, nothing is written.
            List<CompatMtv> all = listAll();
            CompatMtv top = null;
            if (all.size() > 1) {
                top = all.get(0);
            }
            if (top == mtv) {//不用动
                return;
            }
            if (top != null) {
                mtv.setDate(top.getDate() - 1L);
            }
        }
        DaoManager.getMtvDao().update(mtv);
        notifyChanged();
    }
}
