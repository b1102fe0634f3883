/*
 * Holds a rooted tree of Node objects and derives counts and node lists from it with recursive
 * walks. sizeCount stores in each node the number of leaves under it, and updateSize reruns that
 * walk only while needUpdateSize is set; setRoot sets that flag, drops any node array and notifies
 * listeners. The collecting and counting walks first reset marks to 0 with markTree, then set each
 * visited node's mark to 1, so a node reachable twice is handled once. Results go into shared
 * fields (blist, treeString, sampleSize, nodeSize), which the next call overwrites.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultTree implements Tree,Serializable {

	protected Node treeRoot;
	protected boolean needUpdateSize=true ;
	protected final static double[] doubleZero=new double[0];
	protected final static int[] intZero=new int[0];
	protected Node[] allNodes;
	protected List nodesList;
	protected boolean needSorting=true;
	
	public DefaultTree() {
	}
	public DefaultTree(Node treeRoot) {
		this();
		setRoot(treeRoot);
	}

	/**
	 * Sets mark n on the node array when there is one, else on the list, else on the subtree
	 * walked from the root.
	 */
	void markTree(int n){
		if(allNodes ==null && nodesList==null) {
			TreeUtility.markSubtree(n,getRoot());
			return;
		}
		if(allNodes !=null) {
			int nc = allNodes.length;
			for(int i = 0; i < nc; i++) {
				if(allNodes[i] == null)
					continue;
				allNodes[i].setMark(n);
			}
			return;
		}
		if(nodesList !=null) {
			for(Iterator nodes=nodesList.iterator();nodes.hasNext();) {
				Node node =(Node)(nodes.next());
				if(node == null)
					continue;
				node.setMark(n);
			}
		}
	}

	public Node getRoot() {
		return  treeRoot;
	}
	public void setRoot(Node root) {
		this.treeRoot = root;
		needUpdateSize=true ;
		allNodes=null ;
		nodesList=null ;
		needSorting=true ;
		fireChangeEvent();
		// Listeners are notified before the sizes are recounted.
		updateSize();
	}
	public void setRoot(Node root,Node[] allNodes){
		setRoot(root);
		// setRoot clears allNodes, so the array has to be stored after that call.
		this.allNodes =allNodes;
	}
	public void setRoot(Node root,List allNodes){
		setRoot(root);
		this.allNodes =(Node[])(allNodes.toArray(new Node[allNodes.size()]));
	}
	public void setUpdateSize(boolean change){
		this.needUpdateSize =change;
	}
	public void clear(){
		setRoot(null);
	}

ChangeEvent event = new ChangeEvent("tree changed");
transient ArrayList listener;

protected void fireChangeEvent(){
	if(listener == null)
		return;
	Iterator chls = listener.iterator();
	while(chls.hasNext()) {
		((ChangeListener)(chls.next())).stateChanged(event);
	}
}
public void addChangeListener(ChangeListener cl){
	if(listener == null)
		listener = new ArrayList();
	listener.add(cl);
}
public void removeChangeListener(ChangeListener cl){
	if(listener == null)
		return;
	listener.remove(cl);
}
	public int leafCount(){
		return updateSize();
	}
int ncount=0;
	public int nodeCount(){
		updateSize();
		return ncount;
	}
	/**
	 * Returns the root's size, which is its leaf count. For example, a root with two leaf children
	 * gives leaves of size 1 each, so the root gets 2, and ncount is 3.
	 */
	protected int updateSize() {
		// an empty tree has no nodes to count
		if(getRoot() == null)
			return 0;
		if(needUpdateSize == true) {
			ncount=0;
			sizeCount(getRoot());
			setUpdateSize(false);
		}
		return getRoot().getSize();
	}

	/**
	 * The size of an inner node is the sum of its children's sizes. This walk uses no marks, so a
	 * node is visited once for each path that reaches it.
	 */
	void sizeCount(Node root) {
ncount++;
		if(root.getChildCount() == 0) {
			root.setSize(1);
			return;
		}
		int nodeCount = 0;
		for(int i = root.getChildCount() - 1; i >= 0; i--) {
			sizeCount(root.getChildAt(i));
			nodeCount += root.getChildAt(i).getSize();
		}
		root.setSize(nodeCount);
	}
StringBuffer treeString = new StringBuffer();
public String toString() {
	// size() and leafSize() run before markTree(0) because they leave marks at 1, and print needs
	// them back at 0.
	treeString.delete(0 , treeString.length());
	treeString.append("\nThe Tree has "+size()+" nodes and "+
	leafSize()+" leafs :\n");
	markTree(0);
	print(getRoot());
	return treeString.toString();
}
void print(Node root) {
	if(root == null || root.getMark() != 0)
		return;
	treeString.append(root);
	for(int i = root.getChildCount() - 1; i >= 0; i--)
		print(root.getChildAt(i));
	root.setMark(1);
}
/**
 * Orders nodes by ascending size, reducing the difference to -1, 0 or 1.
 */
public static Comparator nodeSorter = new Comparator() {
	public int compare(Object o1 , Object o2) {
		int nc = ((Node)o1).getSize() - ((Node)o2).getSize();
		if(nc < 0)
			return -1;
		else if(nc == 0)
			return 0;
		else
			return 1;
	}
	public boolean equals(Object o) {
		return nodeSorter == o;
	}
};
/**
 * Sorts the stored array in place once after each setRoot. Later size changes do not trigger
 * another sort.
 */
public Node[] getNodes() {
	if(allNodes != null) {
		if(needSorting)
			Arrays.sort(allNodes,nodeSorter);
		needSorting=false;
		return allNodes;
	}
	else
		return null ;
}

ArrayList blist = new ArrayList();
public List getAllNodes(){
	return getNodes(-1);
}
/**
 * A negative size collects every reachable node in preorder; size 1 gives the leaves. The returned
 * list is the shared blist, which the next query clears.
 */
public List getNodes(int size) {
	blist.clear();
	updateSize();
	markTree(0);
	NodeOfSize(getRoot(),size);
	return blist;
}
public void NodeOfSize(Node root,int size) {
	if(root == null || root.getMark() != 0)
		return;
	if(root.getSize() == size || size < 0)
		blist.add(root);
	for(int i = 0; i < root.getChildCount(); i++)
		NodeOfSize(root.getChildAt(i),size);
	root.setMark(1);
}
public List getLeafs() {
	markTree(0);
	blist.clear();
	leafs(getRoot());
	return blist;
}
void leafs(Node root) {
	if(root == null || root.getMark() != 0)
		return;
	if(root.getChildCount() == 0)
		blist.add(root);
	for(int i = root.getChildCount() - 1; i >= 0; i--)
		leafs(root.getChildAt(i));
	root.setMark(1);
}
public Tree getClone(){
	DefaultTree gTree = new DefaultTree();
	gTree.setRoot(cloneNode());
	return gTree;
}
/**
 * The root is copied first, then the children recursively through addChild. Any exception,
 * including the one from a null root, prints its stack trace and yields null.
 */
public Node cloneNode(){
	Node cl = null;
	try {
		cl = getRoot().getClone();
		cloneMore(cl,getRoot());
	}
	catch(Exception e) {
		e.printStackTrace();
		return null;
	}
	return cl;
}
/**
 * No marks are used here, so a child reached through two parents is copied once per path.
 */
void cloneMore(Node tcl,Node fcl){
	Node newChld;
	Node oldChld;
	for(int i = 0; i < fcl.getChildCount(); i++) {
		oldChld = fcl.getChildAt(i);
		newChld = oldChld.getClone();
		tcl.addChild(newChld);
		cloneMore(newChld,oldChld);
	}
}
int sampleSize = 0;
int nodeSize = 0;
/**
 * needUpdateSize is set first, so this always counts again, node sizes too. With an array it counts
 * only childless nodes that have a parent, which leaves out a lone root.
 */
public int leafSize(){
	needUpdateSize = true;
	if(needUpdateSize == true) {
		if(allNodes != null) {
			sampleSize = 0;
			for(int i = allNodes.length - 1; i >= 0; i--)
				if(allNodes[i] !=null)
				if(allNodes[i].getParentCount() > 0)
				if(allNodes[i].getChildCount() == 0)
					sampleSize++;
		}
		else {
			sampleSize = 0;
			nodeSize = 0;
			markTree(0);
			countTips(getRoot());
		}
		updateSize();
	}
	return sampleSize;
}
/**
 * nodeSize counts each reachable node once, and sampleSize counts those with no children.
 */
void countTips(Node root) {
	if(root == null || root.getMark() != 0)
		return;
	nodeSize++;
	if(root.getChildCount() == 0)
		sampleSize++;
	for(int i = root.getChildCount() - 1; i >= 0; i--)
		countTips(root.getChildAt(i));
	root.setMark(1);
}
/**
 * Counts both nodes and leaves in one walk, every time, as updateSize may have cleared
 * needUpdateSize first; node sizes are counted again too.
 */
public int size() {
	needUpdateSize = true;
	if(needUpdateSize == true) {
		sampleSize = 0;
		nodeSize = 0;
		markTree(0);
		countTips(getRoot());
		updateSize();
	}
	return nodeSize;
}
public double height(){
	return 0.0;
}
}
