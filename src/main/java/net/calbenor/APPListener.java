/*
 * Acts as a single shared hub that relays refresh events between parts of the app: components
 * register callbacks for permissions, calls, contacts, chat items or home screen updates, and any
 * code holding the instance can fire one event type to every registered callback of that kind.
 * State lives in five listener lists on the one eagerly created instance, so registrations persist
 * until the matching Remove call. Each list keeps registration order, and notification walks it in
 * that order.
 */
package net.calbenor;

import interfaces.IAPPermission;
import interfaces.ICallsPermission;
import interfaces.IChatsItems;
import interfaces.IContactRefresh;
import interfaces.IHomeRefreshItem;

import java.util.ArrayList;

import model.Calls;
import model.Chats;

public class APPListener {
    /**
     * Created when the class is loaded, so getInstance never returns null and needs no locking for
     * creation; the private constructor prevents any second instance.
     */
    private static APPListener ourInstance = new APPListener();
    public static APPListener getInstance() {
        return ourInstance;
    }

    private APPListener() {
    }

    /**
     * The add and remove methods guard each list against duplicates, so a listener gets at most
     * one call per event. The lists have no locking, so registration and dispatch must stay on one
     * thread or be synchronized by callers.
     */
    ArrayList<IAPPermission> iAppPermissionArrayList = new ArrayList<>();
    ArrayList<ICallsPermission> iCallsPermissionArrayList = new ArrayList<>();
    ArrayList<IContactRefresh> iContactRefreshArrayList = new ArrayList<>();
    ArrayList<IChatsItems> iChatsItemsArrayList = new ArrayList<>();
    ArrayList<IHomeRefreshItem> iHomeRefreshItemArrayList = new ArrayList<>();

    public void SetIChatsItemsListener(IChatsItems iChatsItem)
    {
        // contains uses equals, so a listener equal to one already stored is ignored rather than
        // added again; calling this twice with the same object is harmless.
        if (!iChatsItemsArrayList.contains(iChatsItem)) {
            iChatsItemsArrayList.add(iChatsItem);
        }
    }

    public void RemoveIChatsItemsListener(IChatsItems iChatsItem)
    {
        // Removing a listener that was never added does nothing; listeners must be removed when
        // their owner goes away, or the list keeps a reference to it.
        if (iChatsItemsArrayList.contains(iChatsItem)) {
            iChatsItemsArrayList.remove(iChatsItem);
        }
    }

    public void SetIHomeRefreshItemListener(IHomeRefreshItem iHomeRefreshItem)
    {
        if (!iHomeRefreshItemArrayList.contains(iHomeRefreshItem)) {
            iHomeRefreshItemArrayList.add(iHomeRefreshItem);
        }
    }
    public void RemoveIHomeRefreshItemListener(IHomeRefreshItem iHomeRefreshItem)
    {
        if(iHomeRefreshItemArrayList.contains(iHomeRefreshItem)) {
            iHomeRefreshItemArrayList.remove(iHomeRefreshItem);
        }
    }

    public void SetIAAPermissionListener(IAPPermission iAppPermission)
    {
        if(!iAppPermissionArrayList.contains(iAppPermission)) {
            iAppPermissionArrayList.add(iAppPermission);
        }
    }

    public void RemoveIAAPermissionRefreshListener(IAPPermission iAppPermission)
    {
        if(iAppPermissionArrayList.contains(iAppPermission))
        {
            iAppPermissionArrayList.remove(iAppPermission);
        }
    }

    public void SetContactRefreshListener(IContactRefresh iContactRefresh)
    {
        if(!iContactRefreshArrayList.contains(iContactRefresh))
            iContactRefreshArrayList.add(iContactRefresh);
    }

    public void RemoveContactRefreshListener(IContactRefresh iContactRefresh)
    {
        if(iContactRefreshArrayList.contains(iContactRefresh)) {
            iContactRefreshArrayList.remove(iContactRefresh);
        }
    }

    public void SetICallsPermissionListener(ICallsPermission iCallsPermission)
    {
        if(!iCallsPermissionArrayList.contains(iCallsPermission)) {
            iCallsPermissionArrayList.add(iCallsPermission);
        }
    }

    public void RemoveICallsPermissionRefreshListener(ICallsPermission iCallsPermission)
    {
        if(iCallsPermissionArrayList.contains(iCallsPermission))
        {
            iCallsPermissionArrayList.remove(iCallsPermission);
        }
    }

    public void SetIAAPermissionRefreshListener(boolean isNext)
    {
        // The for-each uses the list's iterator, so a callback that adds or removes a listener of
        // the same kind during this loop makes ArrayList throw ConcurrentModificationException;
        // with no listeners the call does nothing.
        for(IAPPermission iAppPermission:iAppPermissionArrayList)
        {
            iAppPermission.OnRefreshListener(isNext);
        }
    }

    public void SetICallsPermissionRefreshListener()
    {
        for(ICallsPermission iCallsPermission:iCallsPermissionArrayList)
            iCallsPermission.OnRefreshListener();
    }
    public void SetICallsPermissionRefreshListener(Calls call)
    {
        for(ICallsPermission iCallsPermission:iCallsPermissionArrayList)
            iCallsPermission.OnRefreshListener();
    }
    public void SetIContactRefreshListener()
    {
        for(IContactRefresh iContactRefresh:iContactRefreshArrayList)
        {
            iContactRefresh.OnRefreshListener();
        }
    }

    public void SetIChatItemsRefresh(Chats chat)
    {

        for(IChatsItems iChatsItem:iChatsItemsArrayList)
        {
            iChatsItem.onRefreshItem(chat);
        }
    }

    /**
     * This method and the two after it share one list but call a different callback each, so a
     * listener registered once receives all three event kinds.
     */
    public void SetIHomeItemsRefresh()
    {
        for(IHomeRefreshItem iHomeRefreshItem:iHomeRefreshItemArrayList)
        {
            iHomeRefreshItem.OnUpdateRefreshItem();
        }
    }

    public void SetIHomeItemsChatsRefresh()
    {
        for(IHomeRefreshItem iHomeRefreshItem:iHomeRefreshItemArrayList)
        {
            iHomeRefreshItem.OnUpdateRefreshChat();
        }
    }

    public void SetIHomeItemsCallsRefresh ()
    {
        for(IHomeRefreshItem iHomeRefreshItem:iHomeRefreshItemArrayList)
        {
            iHomeRefreshItem.OnUpdateRefreshCalls();
        }

    }
}
