/*
 * A singly linked first-in, first-out queue of BleOperationData: enQueue appends at rear, deQueue
 * removes from front, getFrontNode looks at the head without removing it, and clearAllNode empties
 * the queue. front and rear are both null when the queue is empty, and they point to the same node
 * when it holds one item.
 */
package com.fenvofen.bluetoothlegatt;

//蓝牙设备操作的链表，包括读取，写入操作等等
public class BleQueueLinked {
    BleQueueNode rear = null;//尾结点
    BleQueueNode front = null;//头结点

    //Node节点的 类的成员
    class BleQueueNode {
        BleOperationData data;//数据
        BleQueueNode next;//指针域

        public BleQueueNode() {
            this(null, null);
        }

        public BleQueueNode(BleOperationData data) {
            this(data, null);
        }

        public BleQueueNode(BleOperationData data, BleQueueNode next) {
            this.data = data;
            this.next = next;
        }

    }

    //链表的特殊操作，自己封装入队和出队的操作
    //入队
    public void enQueue(BleOperationData obj) {
        //判空
        if (rear == null && front == null) {
            rear = new BleQueueNode(obj);
            front = rear;
        } else {
            BleQueueNode p = new BleQueueNode(obj);
            rear.next = p;
            rear = rear.next;
        }
    }

    //出队
    public BleOperationData deQueue() {
        // An empty queue returns null, so a null result cannot tell an empty queue apart from a
        // queued null item.
        BleOperationData bleOperationData = null;
        if (front != null) {
            // Removing the last node must null both ends; otherwise rear would still point at the
            // removed node and the next enQueue would link onto it.
            if (front == rear && rear != null) {
                BleQueueNode p = front;
                rear = front = null;
                bleOperationData = p.data;
            } else {
                bleOperationData = front.data;
                front = front.next;
            }
        }
        return bleOperationData;
    }

    //获取头节点数据
    public BleOperationData getFrontNode() {
        return front == null ? null : front.data;
    }


    //清楚工作链中所有的操作
    public void clearAllNode() {
        // Dropping both references leaves the whole chain of nodes unreachable.
        front = rear = null;
    }

}
